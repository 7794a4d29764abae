// Stand-in for Minecraft's ClampedEntityAttribute (class_1329): an attribute with a value range.
package net.minecraft;

public class class_1329 extends class_1320 {
    private final double min, max;

    public class_1329(String translationKey, double fallback, double min, double max) {
        super(translationKey, fallback);
        this.min = min;
        this.max = max;
    }
    @Override public double clamp(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }
}
