/*
 * Adds a ScareMobsPower.FleeGoal at priority 0 to the goal selector of mobs built on the server,
 * right after the mob constructor finishes.
 */
package net.talsara.mixin;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1355;
import net.minecraft.class_1937;
import net.talsara.overgrown.ScareMobsPower;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class ScareMobsMixin {

	@Shadow
	@Final
	protected class_1355 field_6201;

	// Gives every server-side pathfinding mob a top-priority flee goal.
	@Inject(method = "<init>", at = @At("TAIL"))
	private void tma$addScareGoal(class_1299<? extends class_1308> type, class_1937 level, CallbackInfo ci) {
		// Client-side mobs are skipped. The pattern match both filters to class_1314 and binds the
		// narrowed type that the goal constructor takes. Other mobs get no goal.
		if (!level.method_8608() && (Object) this instanceof class_1314 mob) {
			this.field_6201.method_6277(0, new ScareMobsPower.FleeGoal(mob));
		}
	}
}
