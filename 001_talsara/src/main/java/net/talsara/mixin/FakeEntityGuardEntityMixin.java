/*
 * Cancels method_5852 at its head for a class_1297 whose level returns false from method_8608,
 * while FakeEntityTracker.TICKING is set.
 */
package net.talsara.mixin;

import net.minecraft.class_1297;
import net.talsara.tracking.FakeEntityTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips server-side block contact handling while a fake entity is being ticked.
 */
@Mixin(class_1297.class)
public abstract class FakeEntityGuardEntityMixin {

    @Inject(method = "method_5852", at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntityBlockContact(CallbackInfo ci) {
        // The flag is static, so every entity is affected while it is set, not only the fake one.
        if (FakeEntityTracker.TICKING
                && !((class_1297) (Object) this).method_37908().method_8608()) {
            ci.cancel();
        }
    }
}
