// Stand-in for Minecraft's HorseEntity (class_1498): an animal type of its own so horse/donkey pairs can be told apart.
package net.minecraft;

public class class_1498 extends class_1429 {
    public class_1498(class_1299<? extends class_1498> type, class_1937 world) {
        super(type, world);
    }
}
