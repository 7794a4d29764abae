// Stand-in for Minecraft's OverlayMessageS2CPacket (class_5894): the action bar text.
package net.minecraft;

public class class_5894 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5894(class_2561 text) {
        this.text = text;
    }

    public class_2561 method_34155() {
        return text;
    }
}
