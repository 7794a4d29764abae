// Stand-in for Minecraft's PlayerListHeaderS2CPacket (class_2772): the player list's header and footer.
package net.minecraft;

public class class_2772 implements class_2596<class_2602> {
    private final class_2561 header;
    private final class_2561 footer;

    public class_2772(class_2561 header, class_2561 footer) {
        this.header = header;
        this.footer = footer;
    }

    public class_2561 method_11908() {
        return header;
    }

    public class_2561 method_11906() {
        return footer;
    }
}
