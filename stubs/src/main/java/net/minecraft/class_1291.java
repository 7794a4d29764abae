// Stand-in for Minecraft's StatusEffect (class_1291), with a few vanilla effects registered by id.
package net.minecraft;

public class class_1291 {
    public static final class_1291 SPEED = register("speed", class_4081.field_18271, 0x33EBFF);
    public static final class_1291 POISON = register("poison", class_4081.field_18272, 0x87A363);
    public static final class_1291 BLINDNESS = register("blindness", class_4081.field_18272, 0x1F1F23);

    private final class_4081 category;
    private final int color;

    protected class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }
    private static class_1291 register(String name, class_4081 category, int color) {
        return class_2378.method_10230(class_7923.field_41174, new class_2960("minecraft", name), new class_1291(category, color));
    }

    public class_4081 method_18792() { return category; }
    public int method_5556() { return color; }
    public boolean method_5573() { return category == class_4081.field_18271; }
    public String method_5567() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        // Unregistered effects give "effect.unregistered" and path slashes stay, unlike Minecraft,
        // which gives "effect.unregistered_sadface" and turns slashes into dots.
        return id == null ? "effect.unregistered" : "effect." + id.method_12836() + "." + id.method_12832();
    }
    @Override public String toString() { return method_5567(); }
}
