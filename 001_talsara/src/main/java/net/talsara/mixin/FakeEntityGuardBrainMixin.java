/*
 * Cancels method_19542 on any class_4095 at its head while the static FakeEntityTracker.TICKING
 * flag is set; the flag alone decides, and no instance is checked.
 */
package net.talsara.mixin;

import net.minecraft.class_4095;
import net.talsara.tracking.FakeEntityTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips brain ticking while a fake entity is being ticked.
 */
@Mixin(class_4095.class)
public abstract class FakeEntityGuardBrainMixin {

    @Inject(method = "method_19542", at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntityBrain(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole original body.
        if (FakeEntityTracker.TICKING) {
            ci.cancel();
        }
    }
}
