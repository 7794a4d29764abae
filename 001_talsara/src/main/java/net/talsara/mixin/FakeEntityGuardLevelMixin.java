/*
 * Two head injections on class_1937 make method_30092 and method_30093 return false without
 * running their bodies while FakeEntityTracker.TICKING is set and method_8608 returns false.
 */
package net.talsara.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.talsara.tracking.FakeEntityTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drops server-side block changes and block breaking while a fake entity is being ticked.
 */
@Mixin(class_1937.class)
public abstract class FakeEntityGuardLevelMixin {

    /**
     * Shadowed so the injectors can call method_8608 on the level they are injected into.
     */
    @Shadow
    public abstract boolean method_8608();

    /**
     * The full descriptor pins the overload taking a class_2338, a class_2680 and two ints.
     */
    @Inject(method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z",
            at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntityBlockChange(class_2338 pos, class_2680 state, int flags,
            int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels the call, so the caller sees false instead of the
        // original result.
        if (FakeEntityTracker.TICKING && !method_8608()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_30093(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;I)Z",
            at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntityBlockBreak(class_2338 pos, boolean drop, class_1297 breaker,
            int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        if (FakeEntityTracker.TICKING && !method_8608()) {
            cir.setReturnValue(false);
        }
    }
}
