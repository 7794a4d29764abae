// Stand-in for Minecraft's RegistryEntry (class_6880): a value, either registered (class_6883, a reference
// with its key) or direct (not in any registry).
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    static <T> class_6880<T> of(T value) {
        return () -> value;
    }

    class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public class_5321<T> key() {
            return key;
        }

        /** Whether the reference is bound to a key and a value. */
        public boolean method_40227() {
            return key != null && value != null;
        }

        public T comp_349() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value " + key);
            return value;
        }

        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
