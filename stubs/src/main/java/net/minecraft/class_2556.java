// Stand-in for Minecraft's MessageType (class_2556): how a chat message is decorated, by translation key.
// class_7602 are the parameters of one message (type, sender name, target name); class_7603 their form in a packet.
package net.minecraft;

public record class_2556(String translationKey) {
    /** Ordinary chat: "<name> message". */
    public static final class_2556 CHAT = new class_2556("chat.type.text");

    public record class_7602(class_2556 type, class_2561 name, class_2561 target) {
    }

    public record class_7603(class_2556 comp_922, class_2561 comp_923, class_2561 comp_924) {
    }
}
