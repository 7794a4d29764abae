/*
 * The check runs at the head of the inventory's scroll method, on the client only. Each scroll
 * asks ClientKeys.blocksScroll afresh, so blocking starts and stops with that answer. The selected
 * slot is left as it was for a blocked scroll.
 */
package net.talsara.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.talsara.overgrown.ClientKeys;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Cancels hotbar scrolling while the client keys say scrolling is blocked.
@Environment(EnvType.CLIENT)
@Mixin(class_1661.class)
public abstract class ScrollBlockMixin {

	@Inject(method = "method_7373", at = @At("HEAD"), cancellable = true)
	private void tma$blockScroll(double direction, CallbackInfo ci) {
		if (ClientKeys.blocksScroll()) {
			ci.cancel();
		}
	}
}
