// Stand-in for Minecraft's RegistryKeys (class_7924): the keys naming the registries.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1291>> field_41208 = of("mob_effect");
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = of("entity_type");

    /** The key of the registry with this id ("minecraft:root" holds the registries). */
    public static <T> class_5321<class_2378<T>> of(String id) {
        return new class_5321<>(new class_2960("root"), new class_2960(id));
    }
}
