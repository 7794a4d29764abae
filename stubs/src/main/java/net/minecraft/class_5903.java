// Stand-in for Minecraft's SubtitleS2CPacket (class_5903): the subtitle shown under the title.
package net.minecraft;

public class class_5903 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5903(class_2561 text) {
        this.text = text;
    }

    public class_2561 method_34190() {
        return text;
    }
}
