/*
 * Client-only hooks on class_304 apply ClientKeys: method_1434's result is overridden on return,
 * method_1436 is short-circuited at its head, and method_23481 reports presses before running.
 */
package net.talsara.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.talsara.overgrown.ClientKeys;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the key blocks and forced presses managed by {@link ClientKeys}.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_304.class)
public abstract class KeyMappingMixin {

    @Shadow
    private int field_1661;

    @Inject(method = "method_1434", at = @At("RETURN"), cancellable = true)
    private void tma$blockedOrForcedDown(CallbackInfoReturnable<Boolean> cir) {
        class_304 self = (class_304) (Object) this;
        // Checked before the force test, so a key that is both blocked and forced reads as not
        // down.
        if (ClientKeys.blocks(self)) {
            cir.setReturnValue(false);
        } else if (!cir.getReturnValueZ() && ClientKeys.isForced(self)) {
            // Reached only when the original result was false; a true result is never changed
            // here.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_1436", at = @At("HEAD"), cancellable = true)
    private void tma$blockedOrForcedClick(CallbackInfoReturnable<Boolean> cir) {
        class_304 self = (class_304) (Object) this;
        if (ClientKeys.blocks(self)) {
            // Drop clicks queued while blocked so they don't fire once the key is unblocked.
            field_1661 = 0;
            cir.setReturnValue(false);
        } else if (ClientKeys.consumeForcedClick(self)) {
            // Returning here skips the original, so a consumed forced click leaves field_1661
            // untouched for this call.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_23481", at = @At("HEAD"))
    private void tma$recordTap(boolean down, CallbackInfo ci) {
        // Releases are ignored, and taps are recorded even on a blocked key.
        if (down) {
            ClientKeys.tapped((class_304) (Object) this);
        }
    }
}
