// Stand-in for Minecraft's EntityType (class_1299): id, factory, size, tracking range and default attributes.
package net.minecraft;

import java.util.function.Supplier;

public final class class_1299<T extends class_1297> {
    public interface Factory<T extends class_1297> { T create(class_1299<T> type, class_1937 world); }

    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6F, 1.8F, 32, class_1657::method_26956);
    public static final class_1299<class_1314.Zombie> field_6071 = register("zombie", class_1314.Zombie::new, 0.6F, 1.95F, 8, class_1308::createMobAttributes);
    public static final class_1299<class_1429> PIG = register("pig", class_1429::new, 0.9F, 0.9F, 10, class_1308::createMobAttributes);
    public static final class_1299<class_1429> COW = register("cow", class_1429::new, 0.9F, 1.4F, 10, class_1308::createMobAttributes);
    public static final class_1299<class_1498> HORSE = register("horse", class_1498::new, 1.4F, 1.6F, 10, class_1308::createMobAttributes);
    public static final class_1299<class_1495> DONKEY = register("donkey", class_1495::new, 1.4F, 1.5F, 10, class_1308::createMobAttributes);
    public static final class_1299<class_1429.Wolf> WOLF = register("wolf", class_1429.Wolf::new, 0.6F, 0.85F, 10, class_1308::createMobAttributes);
    public static final class_1299<class_1665> ARROW = register("arrow", class_1665::new, 0.5F, 0.5F, 4, null);

    private final class_2960 id;
    private final Factory<T> factory;
    private final float width, height;
    private final int trackingRange;
    /**
     * Minecraft's EntityType holds no attribute builder, since vanilla keeps default attributes in
     * a separate registry keyed by type; here each type, zombie included, gets whatever builder is
     * passed to register.
     */
    private final Supplier<class_5132.class_5133> attributes;

    private class_1299(class_2960 id, Factory<T> factory, float width, float height, int trackingRange,
                       Supplier<class_5132.class_5133> attributes) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.trackingRange = trackingRange;
        this.attributes = attributes;
    }
    private static <T extends class_1297> class_1299<T> register(String name, Factory<T> factory, float width, float height,
                                                                int range, Supplier<class_5132.class_5133> attributes) {
        class_1299<T> type = new class_1299<>(new class_2960("minecraft", name), factory, width, height, range, attributes);
        return class_2378.method_10230(class_7923.field_41177, type.id, type);
    }

    public static class_2960 method_5890(class_1299<?> type) { return type.id; }
    /**
     * The world goes only to the factory, with no enabled-feature check, whereas Minecraft's
     * create returns null for a type not enabled in that world.
     */
    public T method_5883(class_1937 world) { return factory == null ? null : factory.create(this, world); }
    /** Whether commands may summon it (players can't be). */
    public boolean isSummonable() { return factory != null; }
    public int method_18387() { return trackingRange; }
    public float width() { return width; }
    public float height() { return height; }
    public String name() { return id.method_12832(); }
    Supplier<class_5132.class_5133> attributes() { return attributes; }
    @Override public String toString() { return id.toString(); }
}
