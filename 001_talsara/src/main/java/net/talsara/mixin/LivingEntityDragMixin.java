package net.talsara.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_243;
import net.talsara.power.TmaAttributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Custom fall drag. While falling, vanilla computes the next vertical velocity as
 * (Q − g) × 0.98 (g = 0.08, Q = velocity before travel). When the drag attribute differs from
 * 0.98, that result is replaced with (Q − g) × drag.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityDragMixin {

    private static final double GRAVITY = 0.08;
    private static final double VANILLA_DRAG = 0.98;

    /**
     * Vertical velocity taken at HEAD of each travel call and read at TAIL of the same call.
     */
    @Unique
    private double tma$preTravelY;

    @Inject(method = "method_6091", at = @At("HEAD"))
    private void tma$captureFallStart(class_243 travelVector, CallbackInfo ci) {
        tma$preTravelY = ((class_1309) (Object) this).method_18798().field_1351;
    }

    @Inject(method = "method_6091", at = @At("TAIL"))
    private void tma$applyDrag(class_243 travelVector, CallbackInfo ci) {
        double qOld = tma$preTravelY;
        // Only rising entities are skipped. A value of exactly zero counts as falling, so it still
        // gets patched.
        if (qOld > 0) {
            return;
        }
        class_1309 self = (class_1309) (Object) this;
        class_1324 attribute = self.method_5996(TmaAttributes.DRAG);
        if (attribute == null) {
            return;
        }
        double drag = attribute.method_6194();
        // A drag within 1e-9 of 0.98 gives vanilla's own result, so nothing is rewritten.
        if (Math.abs(drag - VANILLA_DRAG) < 1.0e-9) {
            return;
        }
        // Only patch if the vertical velocity is still exactly vanilla's falling result.
        double expectedVanillaY = (qOld - GRAVITY) * 0.98F;
        class_243 delta = self.method_18798();
        // The 1e-6 tolerance absorbs float rounding. Any other change to Y during travel keeps the
        // current value.
        if (Math.abs(delta.field_1351 - expectedVanillaY) > 1.0e-6) {
            return;
        }
        // For example, with Q = -0.5 and drag = 0.9: (-0.5 - 0.08) × 0.9 = -0.522, instead of
        // vanilla's -0.5684.
        double newY = (qOld - GRAVITY) * drag;
        self.method_18800(delta.field_1352, newY, delta.field_1350);
    }
}
