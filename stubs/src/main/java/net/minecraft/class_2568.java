// Stand-in for Minecraft's HoverEvent (class_2568): what hovering a text shows, typed by its action.
package net.minecraft;

import java.util.UUID;

public final class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public class_5247<?> method_10892() {
        return action;
    }

    /** The value when this hover has the given action, else null. */
    @SuppressWarnings("unchecked")
    public <T> T method_10891(class_5247<T> action) {
        return this.action == action ? (T) value : null;
    }

    /** A hover action: show_text carries a text, show_entity an entity's content. */
    public static final class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");
        public static final class_5247<class_5248> field_24344 = new class_5247<>("show_entity");
        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /** The entity a show_entity hover names. */
    public static final class class_5248 {
        public final UUID field_24352;

        public class_5248(UUID id) {
            this.field_24352 = id;
        }
    }
}
