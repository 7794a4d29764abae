// Stand-in for Minecraft's Items (class_1802): the item constants, registered on first use.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", 64);
    public static final class_1792 field_8255 = register("shield", 1);
    public static final class_1792 ENDER_PEARL = register("ender_pearl", 16);
    public static final class_1792 APPLE = register("apple", 64);
    public static final class_1792 STONE = register("stone", 64);

    private static class_1792 register(String name, int maxCount) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("minecraft", name), new class_1792(maxCount));
    }
}
