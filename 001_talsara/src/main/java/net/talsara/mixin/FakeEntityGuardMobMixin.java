/*
 * Cancels method_29243 on class_1308 at its head, returning null, while FakeEntityTracker.TICKING
 * is set and the mob's level returns false from method_8608.
 */
package net.talsara.mixin;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.talsara.tracking.FakeEntityTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancels server-side mob conversion while a fake entity is being ticked.
 */
@Mixin(class_1308.class)
public abstract class FakeEntityGuardMobMixin {

    /**
     * The type variable mirrors the target's generic return, so the callback can hand back a T,
     * here null.
     */
    @Inject(method = "method_29243", at = @At("HEAD"), cancellable = true)
    private <T extends class_1308> void tma$noFakeEntityConversion(class_1299<T> type, boolean keepEquipment,
            CallbackInfoReturnable<T> cir) {
        if (FakeEntityTracker.TICKING
                && !((class_1308) (Object) this).method_37908().method_8608()) {
            // Reported as a failed conversion.
            cir.setReturnValue(null);
        }
    }
}
