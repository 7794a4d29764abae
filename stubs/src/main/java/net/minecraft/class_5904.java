// Stand-in for Minecraft's TitleS2CPacket (class_5904): the title shown on screen.
package net.minecraft;

public class class_5904 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5904(class_2561 text) {
        this.text = text;
    }

    public class_2561 method_34192() {
        return text;
    }
}
