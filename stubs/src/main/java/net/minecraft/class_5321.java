// Stand-in for Minecraft's RegistryKey (class_5321): an id inside a registry (itself named by its registry's id).
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    public class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_5321<>(registry.value, id);
    }

    public class_2960 method_29177() {
        return value;
    }

    /**
     * Compares both ids here; the real keys are interned and compared by identity.
     */
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value);
    }

    public int hashCode() {
        return 31 * registry.hashCode() + value.hashCode();
    }

    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
