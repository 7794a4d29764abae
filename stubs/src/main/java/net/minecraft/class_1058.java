// Stand-in for Minecraft's Sprite (class_1058).
package net.minecraft;

public class class_1058 {
    private final class_2960 id;

    public class_1058(class_2960 id) {
        this.id = id;
    }
}
