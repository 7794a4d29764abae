/*
 * Hooks the player list's join routine twice. PlayerMaskPowers.joining runs just before the call
 * that broadcasts the join message, so it runs before that text goes out. PlayerMaskTracker.joined
 * runs at the routine's return, after everything the routine does.
 */
package net.talsara.mixin;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.talsara.power.PlayerMaskPowers;
import net.talsara.tracking.PlayerMaskTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3324.class)
public abstract class PlayerListJoinMaskMixin {

	@Inject(method = "method_14570", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3324;method_43514(Lnet/minecraft/class_2561;Z)V"))
	private void tma$maskBeforeJoinMessage(class_2535 connection, class_3222 player, CallbackInfo ci) {
		PlayerMaskPowers.joining(player);
	}

	@Inject(method = "method_14570", at = @At("RETURN"))
	private void tma$maskJoined(class_2535 connection, class_3222 player, CallbackInfo ci) {
		PlayerMaskTracker.joined(player);
	}
}
