// Stand-in for Minecraft's CommandRegistryAccess (class_7157): the registries command arguments look
// ids up in (blocks, items, entity types...), found by their registry key.
package net.minecraft;

import java.util.List;

public class class_7157 {
    private final List<class_2378<?>> registries;

    /** The game's static registries. */
    public class_7157() {
        this.registries = List.of(class_7923.field_41175, class_7923.field_41178, class_7923.field_41177,
                class_7923.field_41174, class_7923.field_41190, class_7923.field_41172);
    }

    @SuppressWarnings("unchecked")
    public <T> class_2378<T> registry(class_5321<? extends class_2378<T>> key) {
        for (class_2378<?> registry : registries) {
            if (registry.key().equals(key)) {
                return (class_2378<T>) registry;
            }
        }
        throw new IllegalArgumentException("No registry " + key);
    }
}
