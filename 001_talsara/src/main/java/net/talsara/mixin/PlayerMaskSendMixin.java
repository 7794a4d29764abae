/*
 * Passes every packet sent through a player's network handler to PlayerMaskPackets.rewrite, along
 * with that handler's player. Because argsOnly at HEAD swaps the packet argument itself, the rest
 * of the send method sends only what rewrite returned.
 */
package net.talsara.mixin;

import net.minecraft.class_2596;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.talsara.tracking.PlayerMaskPackets;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_3244.class)
public abstract class PlayerMaskSendMixin {

	@Shadow
	public class_3222 field_14140;

	@ModifyVariable(method = "method_14369(Lnet/minecraft/class_2596;Lnet/minecraft/class_7648;)V", at = @At("HEAD"), argsOnly = true)
	private class_2596<?> tma$maskPlayers(class_2596<?> packet) {
		return PlayerMaskPackets.rewrite(this.field_14140, packet);
	}
}
