/*
 * Hooks two class_1309 methods at their heads: method_6020 calls CustomEffects.grant and
 * method_6129 calls CustomEffects.revoke for the instance's effect, when that effect is a
 * CustomMobEffect.
 */
package net.talsara.mixin;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.talsara.overgrown.CustomEffects;
import net.talsara.overgrown.CustomMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Grants a custom effect's powers when it is applied and revokes them when it is removed, on the server only. */
@Mixin(class_1309.class)
public abstract class CustomEffectPowersMixin {
    /**
     * Runs at HEAD, so the powers are granted before the method's own body handles the effect.
     */
    @Inject(method = "method_6020", at = @At("HEAD"))
    private void tma$grantEffectPowers(class_1293 instance, class_1297 source, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        // The client-world check keeps grants on the server, and effects that are not custom are
        // ignored.
        if (!self.method_37908().method_8608() && instance.method_5579() instanceof CustomMobEffect effect) {
            CustomEffects.grant(self, effect);
        }
    }

    @Inject(method = "method_6129", at = @At("HEAD"))
    private void tma$revokeEffectPowers(class_1293 instance, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        // Uses the same check as the grant, so revokes happen only on the server and only for
        // custom effects.
        if (!self.method_37908().method_8608() && instance.method_5579() instanceof CustomMobEffect effect) {
            CustomEffects.revoke(self, effect);
        }
    }
}
