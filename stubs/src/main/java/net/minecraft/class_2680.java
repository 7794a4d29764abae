// Stand-in for Minecraft's BlockState (class_2680): a block with property values; states are canonical instances.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class class_2680 {
    /** What fluid a state holds; empty for everything but water. */
    public record Fluid(boolean water) {
        public boolean method_15769() { return !water; }
    }

    private final class_2248 block;
    private final Map<String, String> properties;

    class_2680(class_2248 block, Map<String, String> properties) {
        this.block = block;
        this.properties = properties;
    }
    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block == class_2248.AIR; }
    public boolean method_27852(class_2248 block) { return this.block == block; }
    public String get(String property) { return properties.get(property); }
    public Map<String, String> getProperties() { return properties; }
    public class_2680 with(String property, String value) {
        Map<String, String> next = new HashMap<>(properties);
        next.put(property, value);
        return block.getState(next);
    }
    public Fluid getFluidState() { return new Fluid(block.isFluid()); }
    public int getWeakRedstonePower() { return block.weakPower(this); }
    public int getStrongRedstonePower() { return block.strongPower(this); }
    /**
     * Here only air, fluids and the lever count as not solid, where Minecraft decides this per
     * block.
     */
    public boolean isSolid() { return !method_26215() && !block.isFluid() && block != class_2248.LEVER; }
    /**
     * Prints the bare id, where Minecraft prints it as Block{id} before the properties.
     */
    @Override public String toString() {
        return properties.isEmpty() ? block.id().toString() : block.id() + new TreeMap<>(properties).toString().replace('{', '[').replace('}', ']').replace(" ", "");
    }
}
