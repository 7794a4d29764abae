package net.talsara.mixin;

import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.talsara.overgrown.TickRates;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public abstract class ServerFloatingTickRateMixin {

	@Shadow
	private boolean field_14131;

	@Shadow
	private boolean field_14129;

	@Shadow
	public class_3222 field_14140;

	// Clears the floating flags while the player runs at a custom tick rate, so it isn't treated as flying.
	@Inject(method = "method_18784", at = @At("HEAD"))
	private void tma$forgiveFloating(CallbackInfo ci) {
		// A rate of -1 means no custom rate, so those players keep the original checks. Clearing
		// at HEAD happens before the rest of method_18784 runs.
		if (!TickRates.idle() && TickRates.effectiveRate(this.field_14140) != TickRates.NORMAL) {
			this.field_14131 = false;
			this.field_14129 = false;
		}
	}
}
