// Stand-in for Minecraft's Block (class_2248): id, slipperiness, redstone output and its states; vanilla blocks by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 {
    public static final class_2248 AIR = register("air", new class_2248(0.6F, 0, false));
    public static final class_2248 STONE = register("stone", new class_2248(0.6F, 0, false));
    public static final class_2248 DIRT = register("dirt", new class_2248(0.6F, 0, false));
    public static final class_2248 ICE = register("ice", new class_2248(0.98F, 0, false));
    public static final class_2248 WATER = register("water", new class_2248(0.6F, 0, true));
    public static final class_2248 REDSTONE_BLOCK = register("redstone_block", new class_2248(0.6F, 15, false));
    public static final class_2248 LEVER = register("lever", new class_2248(0.6F, 0, false));
    public static final class_2248 GLASS = register("glass", new class_2248(0.6F, 0, false));
    public static final class_2248 LADDER = register("ladder", new class_2248(0.6F, 0, false));

    private final float slipperiness;
    private final int power;
    private final boolean fluid;
    private final Map<Map<String, String>, class_2680> states = new LinkedHashMap<>();
    private class_2960 id;

    public class_2248(float slipperiness, int power, boolean fluid) {
        this.slipperiness = slipperiness;
        this.power = power;
        this.fluid = fluid;
    }
    private static class_2248 register(String name, class_2248 block) {
        block.id = new class_2960("minecraft", name);
        return class_2378.method_10230(class_7923.field_41175, block.id, block);
    }

    public static class_2248 byId(class_2960 id) { return class_7923.field_41175.method_10250(id) ? class_7923.field_41175.method_10223(id) : null; }
    public class_2960 id() { return id; }
    public float method_9499() { return slipperiness; }
    /**
     * Vanilla gives the translated block name; this stub gives the id path with spaces, such as
     * redstone block.
     */
    public class_2561 method_9518() { return class_2561.method_43470(id.method_12832().replace('_', ' ')); }
    public boolean isFluid() { return fluid; }
    /** The canonical state with these properties (the same instance every time). */
    public synchronized class_2680 getState(Map<String, String> properties) {
        return states.computeIfAbsent(Map.copyOf(properties), p -> new class_2680(this, p));
    }
    public class_2680 getDefaultState() { return getState(Map.of()); }
    int weakPower(class_2680 state) { return this == LEVER ? ("true".equals(state.get("powered")) ? 15 : 0) : power; }
    /**
     * A powered lever gives strong power on every side here; vanilla gives it only toward the
     * block it is attached to.
     */
    int strongPower(class_2680 state) { return this == LEVER ? weakPower(state) : 0; }
    @Override public String toString() { return "Block{" + id + "}"; }
}
