/*
 * Lets DisguiseTracker take over the pairing packets that a server entity tracker sends to a
 * viewer. It passes the tracked entity and the same packet sender the stock method would use. The
 * viewer is used only in the check, so nothing else about the send is altered.
 */
package net.talsara.mixin;

import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_3222;
import net.minecraft.class_3231;
import net.talsara.tracking.DisguiseTracker;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3231.class)
public abstract class ServerEntityDisguiseMixin {

	@Shadow
	@Final
	private class_1297 field_14049;

	// Sends the disguise's pairing packets instead of the entity's own when the disguise applies to the viewer.
	@Inject(method = "method_18757", at = @At("HEAD"), cancellable = true)
	private void tma$sendDisguise(class_3222 viewer, Consumer<class_2596<class_2602>> sender, CallbackInfo ci) {
		// The decision is made per viewer. The same entity can appear disguised to some players
		// and as itself to others.
		if (DisguiseTracker.appliesTo(this.field_14049, viewer)) {
			DisguiseTracker.sendPairing(this.field_14049, sender);
			ci.cancel();
		}
	}
}
