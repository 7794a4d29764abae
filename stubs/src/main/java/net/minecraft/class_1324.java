// Stand-in for Minecraft's EntityAttributeInstance (class_1324): an attribute's base value on one entity.
package net.minecraft;

public class class_1324 {
    private final class_1320 attribute;
    private double baseValue;

    public class_1324(class_1320 attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }
    public void method_6192(double baseValue) { this.baseValue = baseValue; }
    public double method_6194() { return attribute.clamp(baseValue); }
}
