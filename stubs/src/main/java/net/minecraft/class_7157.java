// Stand-in for Minecraft's CommandRegistryAccess (class_7157): the registries command arguments look
// ids up in (blocks, items, entity types...), found by their registry key.
package net.minecraft;

public class class_7157 {
    @SuppressWarnings("unchecked")
    public <T> class_2378<T> registry(class_5321<? extends class_2378<T>> key) {
        for (class_2378<?> registry : class_7923.registries()) {
            if (registry.key().equals(key)) {
                return (class_2378<T>) registry;
            }
        }
        throw new IllegalArgumentException("No registry " + key);
    }
}
