// Stand-in for Minecraft's MessageType (class_2556): how a chat message is decorated (translation key, English format).
// class_7602 are the parameters of one message (type, sender name, target name); class_7603 their form in a packet.
package net.minecraft;

public record class_2556(String translationKey, String format) {
    /** Ordinary chat: "<name> message". */
    public static final class_2556 CHAT = new class_2556("chat.type.text", "<%s> %s");

    public record class_7602(class_2556 type, class_2561 name, class_2561 target) {
        public class_7603 serialized() {
            return new class_7603(type, name, target);
        }
    }

    public record class_7603(class_2556 comp_922, class_2561 comp_923, class_2561 comp_924) {
        /** The message as it is shown: the type's translation with the sender name and the content. */
        public class_2561 decorate(class_2561 content) {
            return class_5250.method_43477(new class_2588(comp_922.translationKey(), comp_922.format(), new Object[]{comp_923, content}));
        }
    }
}
