/*
 * Brackets each server-side player attack with CritTracker calls. At the head of the attack method
 * it opens an attack and records the eye-to-target distance with AttackReachTracker. The crit hook
 * marks the target, and the tail of the attack closes it, so a crit marked during the attack falls
 * between begin and end. The world's client check keeps all three hooks off the client.
 */
package net.talsara.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.talsara.tracking.AttackReachTracker;
import net.talsara.tracking.CritTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerCritMixin {

	@Inject(method = "method_7324", at = @At("HEAD"))
	private void tma$startAttack(class_1297 target, CallbackInfo ci) {
		class_1657 self = (class_1657) (Object) this;
		if (!self.method_37908().method_8608()) {
			CritTracker.beginAttack(self);
			// The distance runs from the eye position to the target's position point, not to the
			// nearest edge of the target.
			AttackReachTracker.record(self, self.method_33571().method_1022(target.method_19538()));
		}
	}

	@Inject(method = "method_7324", at = @At("TAIL"))
	private void tma$finishAttack(class_1297 target, CallbackInfo ci) {
		class_1657 self = (class_1657) (Object) this;
		if (!self.method_37908().method_8608()) {
			CritTracker.endAttack(self);
		}
	}

	@Inject(method = "method_7277", at = @At("HEAD"))
	private void tma$markCrit(class_1297 target, CallbackInfo ci) {
		class_1657 self = (class_1657) (Object) this;
		if (!self.method_37908().method_8608()) {
			CritTracker.markCrit(self, target);
		}
	}
}
