package net.talsara.mixin;

import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.power.factory.condition.entity.RaycastCondition;
import io.github.apace100.calio.data.SerializableData;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3966;
import net.talsara.power.WideRaycast;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Widens the entity scan of the raycast condition by a configurable radius when one is set.
// Only the entity pass is replaced; block raycasting is untouched.
@Mixin(value = RaycastCondition.class, remap = false)
public abstract class RaycastRadiusConditionMixin {

	/**
	 * Runs on every getFactory return, so the condition's data definition always includes the
	 * radius field.
	 */
	@Inject(method = "getFactory", at = @At("RETURN"))
	private static void tma$addRadiusField(CallbackInfoReturnable<ConditionFactory<class_1297>> cir) {
		WideRaycast.addField(cir.getReturnValue());
	}

	// Reads the radius from the data before the raycast runs.
	@Inject(method = "condition", at = @At("HEAD"))
	private static void tma$readRadius(SerializableData.Instance data, class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
		WideRaycast.begin(data);
	}

	/**
	 * radius() returns what the last begin call read, so this relies on condition having called
	 * begin earlier in the same call.
	 */
	@Inject(method = "performEntityRaycast", at = @At("HEAD"), cancellable = true)
	private static void tma$wideEntityHit(class_1297 source, class_243 origin, class_243 target,
			ConditionFactory.Instance condition, CallbackInfoReturnable<class_3966> cir) {
		double radius = WideRaycast.radius();
		// A radius of zero or less leaves the original entity pass running.
		if (radius > 0.0) {
			cir.setReturnValue(WideRaycast.hit(source, origin, target, condition, radius));
		}
	}
}
