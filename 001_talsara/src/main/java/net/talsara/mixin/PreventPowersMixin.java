/*
 * Makes any Apoli power report inactive when PreventPowersPower.isPrevented holds for that power
 * and its holder. Otherwise isActive runs unchanged.
 */
package net.talsara.mixin;

import io.github.apace100.apoli.power.Power;

import net.minecraft.class_1309;
import net.talsara.overgrown.PreventPowersPower;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Power.class, remap = false)
public abstract class PreventPowersMixin {

	@Shadow
	protected class_1309 entity;

	@Inject(method = "isActive()Z", at = @At("HEAD"), cancellable = true)
	private void tma$preventPowers(CallbackInfoReturnable<Boolean> cir) {
		// Returning false at the head skips the power's own activity checks entirely, so none of
		// its conditions are evaluated.
		if (PreventPowersPower.isPrevented((Power) (Object) this, this.entity)) {
			cir.setReturnValue(false);
		}
	}
}
