// Stand-in for Minecraft's Registries (class_7923): the game's static registries, filled by the content classes
// (loaded with this class).
package net.minecraft;

import com.mojang.serialization.Lifecycle;

public final class class_7923 {
    public static final class_2378<class_1291> field_41174 = new class_2370<>(class_7924.field_41208, Lifecycle.stable());
    public static final class_2378<class_1792> field_41178 = new class_2370<>(class_7924.of("item"), Lifecycle.stable());
    public static final class_2378<class_1320> field_41190 = new class_2370<>(class_7924.of("attribute"), Lifecycle.stable());
    public static final class_2378<class_3414> field_41172 = new class_2370<>(class_7924.of("sound_event"), Lifecycle.stable());
    public static final class_2378<class_1299<?>> field_41177 = new class_2370<>(class_7924.field_41266, Lifecycle.stable());
    public static final class_2378<class_2248> field_41175 = new class_2370<>(class_7924.of("block"), Lifecycle.stable());

    static {
        // The content classes register their values as they load: load them now, so every id is there.
        for (String content : new String[]{"class_1291", "class_1802", "class_5134", "class_3414", "class_1299", "class_2248"}) {
            try {
                Class.forName("net.minecraft." + content, true, class_7923.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every registry here. */
    public static java.util.List<class_2378<?>> registries() {
        return java.util.List.of(field_41174, field_41178, field_41190, field_41172, field_41177, field_41175);
    }
}
