// Stand-in for Minecraft's Registry (class_2378): values by id, key and raw id.
package net.minecraft;

import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface class_2378<T> extends Iterable<T> {
    /** Adds the value under the key; fails for a frozen registry or a key already taken. */
    <V extends T> V register(class_5321<T> key, V value);

    class_5321<? extends class_2378<T>> key();

    class_2960 method_10221(T value);

    T method_10223(class_2960 id);

    boolean method_10250(class_2960 id);

    int method_10206(T value);

    class_6880<T> method_47983(T value);

    Set<class_2960> ids();

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        return method_39197(registry, class_5321.method_29179(registry.key(), id), value);
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<? extends V> key, T value) {
        return registry.register((class_5321<V>) key, value);
    }
}
