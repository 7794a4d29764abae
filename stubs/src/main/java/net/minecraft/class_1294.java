// Stand-in for Minecraft's StatusEffects (class_1294): the vanilla effects the mod names.
package net.minecraft;

public final class class_1294 {
    public static final class_1291 field_5919 = class_1291.BLINDNESS;

    private class_1294() { }
}
