/*
 * Rewrites both double arguments of method_5872 on entry, multiplying the first by multipliers[0]
 * and the second by multipliers[1] from ClientCursorSpeed.
 */
package net.talsara.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.talsara.overgrown.ClientCursorSpeed;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Scales the look deltas passed to changeLookDirection by the per-axis cursor multipliers, when there are any. */
@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class CursorSpeedMixin {
    /**
     * ordinal 0 selects the first double parameter, and a null array leaves it unchanged; example:
     * yRot 10 with a multiplier of 0.5 becomes 5.
     */
    @ModifyVariable(method = "method_5872", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private double tma$scaleYaw(double yRot) {
        double[] multipliers = ClientCursorSpeed.multipliers((class_1297) (Object) this);
        return multipliers == null ? yRot : yRot * multipliers[0];
    }

    /**
     * Each handler looks the multipliers up on its own; ordinal 1 selects the second double.
     */
    @ModifyVariable(method = "method_5872", at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private double tma$scalePitch(double xRot) {
        double[] multipliers = ClientCursorSpeed.multipliers((class_1297) (Object) this);
        return multipliers == null ? xRot : xRot * multipliers[1];
    }
}
