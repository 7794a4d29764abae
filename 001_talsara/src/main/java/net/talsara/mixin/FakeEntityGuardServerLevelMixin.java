/*
 * Five head injections on class_3218 cancel spawns, positioned and entity-attached sounds, level
 * events and game events whenever FakeEntityTracker.TICKING is set. Unlike the class_1937 and
 * class_1297 guards, none of them checks method_8608, so the static flag alone decides.
 */
package net.talsara.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5712;
import net.minecraft.class_6880;
import net.talsara.tracking.FakeEntityTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While a fake entity is being ticked, suppresses entity spawns, sounds, level events and game
 * events it would otherwise cause.
 */
@Mixin(class_3218.class)
public abstract class FakeEntityGuardServerLevelMixin {

    /**
     * method_8649 returns a boolean, so forcing false both skips its body and hands its caller a
     * failed result.
     */
    @Inject(method = "method_8649", at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntitySpawns(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (FakeEntityTracker.TICKING) {
            cir.setReturnValue(false);
        }
    }

    /**
     * The descriptor selects the overload that plays a sound at explicit x, y, z coordinates.
     */
    @Inject(method = "method_8465(Lnet/minecraft/class_1657;DDDLnet/minecraft/class_6880;Lnet/minecraft/class_3419;FFJ)V",
            at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntitySoundAt(class_1657 except, double x, double y, double z,
            class_6880<class_3414> sound, class_3419 source, float volume, float pitch, long seed,
            CallbackInfo ci) {
        if (FakeEntityTracker.TICKING) {
            ci.cancel();
        }
    }

    /**
     * The descriptor selects the overload that plays a sound from a given class_1297 instead of
     * coordinates.
     */
    @Inject(method = "method_8449(Lnet/minecraft/class_1657;Lnet/minecraft/class_1297;Lnet/minecraft/class_6880;Lnet/minecraft/class_3419;FFJ)V",
            at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntitySoundFrom(class_1657 except, class_1297 entity,
            class_6880<class_3414> sound, class_3419 source, float volume, float pitch, long seed,
            CallbackInfo ci) {
        if (FakeEntityTracker.TICKING) {
            ci.cancel();
        }
    }

    /**
     * method_8444 takes an int type, a class_2338 and an int data value; the whole call is dropped
     * while the flag is set.
     */
    @Inject(method = "method_8444", at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntityLevelEvent(class_1657 except, int type, class_2338 pos,
            int data, CallbackInfo ci) {
        if (FakeEntityTracker.TICKING) {
            ci.cancel();
        }
    }

    /**
     * Cancelled at HEAD, so nothing in method_32888 runs for the event while the flag is set.
     */
    @Inject(method = "method_32888", at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntityGameEvent(class_5712 event, class_243 pos,
            class_5712.class_7397 context, CallbackInfo ci) {
        if (FakeEntityTracker.TICKING) {
            ci.cancel();
        }
    }
}
