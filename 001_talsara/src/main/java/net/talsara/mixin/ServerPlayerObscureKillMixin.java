/*
 * Lets ObscureKillPower rewrite or silence a server player's death announcement. At the head of
 * the death method it stores the power's result for this death in tma$obscured. The redirects
 * below read that result while the method runs, and the return hook clears it. A null result
 * leaves the message and every broadcast to the stock behaviour. A non-null result replaces the
 * message text. A result without its own message also stops the chat, team and other-team
 * broadcasts.
 */
package net.talsara.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1283;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5244;
import net.talsara.power.ObscureKillPower;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class ServerPlayerObscureKillMixin {

	@Unique
	private ObscureKillPower.Result tma$obscured;

	@Inject(method = "method_6078", at = @At("HEAD"))
	private void tma$findObscureKill(class_1282 source, CallbackInfo ci) {
		// forDeath may yield null, which every reader below treats as no change.
		this.tma$obscured = ObscureKillPower.forDeath((class_3222) (Object) this, source);
	}

	@Inject(method = "method_6078", at = @At("RETURN"))
	private void tma$clearObscureKill(class_1282 source, CallbackInfo ci) {
		// Cleared once the death method returns, so the next death starts from a fresh lookup at
		// its head.
		this.tma$obscured = null;
	}

	// Uses the obscured message if there is one, otherwise a fallback text.
	@Redirect(method = "method_6078", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1283;method_5548()Lnet/minecraft/class_2561;"))
	private class_2561 tma$obscureDeathMessage(class_1283 tracker) {
		if (this.tma$obscured == null) {
			return tracker.method_5548();
		}

		// When the result's message is null, the fallback is what the death method receives.
		// tma$hidden then stops the broadcasts that would carry it.
		return this.tma$obscured.message() != null ? this.tma$obscured.message() : class_5244.field_39003;
	}

	@Redirect(method = "method_6078", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3324;method_43514(Lnet/minecraft/class_2561;Z)V"))
	private void tma$obscureBroadcast(class_3324 list, class_2561 message, boolean overlay) {
		// All three broadcast redirects share tma$hidden, so for a given death they are all sent
		// or all skipped.
		if (!this.tma$hidden()) {
			list.method_43514(message, overlay);
		}
	}

	@Redirect(method = "method_6078", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3324;method_14564(Lnet/minecraft/class_1657;Lnet/minecraft/class_2561;)V"))
	private void tma$obscureTeamBroadcast(class_3324 list, class_1657 player, class_2561 message) {
		if (!this.tma$hidden()) {
			list.method_14564(player, message);
		}
	}

	@Redirect(method = "method_6078", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3324;method_14565(Lnet/minecraft/class_1657;Lnet/minecraft/class_2561;)V"))
	private void tma$obscureOtherTeamsBroadcast(class_3324 list, class_1657 player, class_2561 message) {
		if (!this.tma$hidden()) {
			list.method_14565(player, message);
		}
	}

	// A result without a message suppresses the death broadcasts entirely.
	@Unique
	private boolean tma$hidden() {
		return this.tma$obscured != null && this.tma$obscured.message() == null;
	}
}
