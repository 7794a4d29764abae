package net.talsara.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_636;
import net.talsara.overgrown.ClientTickRates;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Refuses to let go of using an item while the local player is stopped in time.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public abstract class StoppedPlayerReleaseMixin {

    @Inject(method = "method_2897", at = @At("HEAD"), cancellable = true)
    private void tma$noReleaseWhileStopped(class_1657 player, CallbackInfo ci) {
        // Client side only: cancelling at HEAD skips the whole release while ClientTickRates
        // reports the local player stopped, so nothing in it runs.
        if (ClientTickRates.isStopped(player)) ci.cancel();
    }
}
