/*
 * Adds a radius field to the Apoli raycast action and uses it to widen the entity scan. The
 * factory hook registers the field when the factory is built. Each action call first hands its
 * data to WideRaycast.begin. The later entity-raycast hook reads that value back through
 * WideRaycast.radius. So begin must run before performEntityRaycast within the same action, and
 * the radius travels between them as WideRaycast state, not as an argument.
 */
package net.talsara.mixin;

import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.power.factory.action.entity.RaycastAction;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.calio.data.SerializableData;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3966;
import net.talsara.power.WideRaycast;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Same widened entity scan as RaycastRadiusConditionMixin, for the raycast action.
@Mixin(value = RaycastAction.class, remap = false)
public abstract class RaycastRadiusActionMixin {

	@Inject(method = "getFactory", at = @At("RETURN"))
	private static void tma$addRadiusField(CallbackInfoReturnable<ActionFactory<class_1297>> cir) {
		WideRaycast.addField(cir.getReturnValue());
	}

	@Inject(method = "action", at = @At("HEAD"))
	private static void tma$readRadius(SerializableData.Instance data, class_1297 entity, CallbackInfo ci) {
		WideRaycast.begin(data);
	}

	@Inject(method = "performEntityRaycast", at = @At("HEAD"), cancellable = true)
	private static void tma$wideEntityHit(class_1297 source, class_243 origin, class_243 target,
			ConditionFactory.Instance condition, CallbackInfoReturnable<class_3966> cir) {
		double radius = WideRaycast.radius();
		// A radius of zero or less leaves the stock entity raycast in charge. Only positive values
		// replace its result with WideRaycast.hit.
		if (radius > 0.0) {
			cir.setReturnValue(WideRaycast.hit(source, origin, target, condition, radius));
		}
	}
}
