package net.talsara.mixin;

import io.github.apace100.apoli.networking.ModPacketsC2S;
import io.github.apace100.apoli.power.Active;
import io.github.apace100.apoli.power.Power;

import net.talsara.overgrown.PreventKeyPressPower;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Apoli's use-active-powers packet handler calls onUse() on the player's active powers directly. This refuses that
 * call when a PreventKeyPressPower blocks the power's key.
 */
@Mixin(value = ModPacketsC2S.class, remap = false)
public abstract class ApoliActiveKeyMixin {
    /**
     * Only the onUse() call inside the use-active-powers handler is redirected. Returning without
     * calling it refuses the use.
     */
    @Redirect(
            method = "lambda$useActivePowers$2",
            at = @At(value = "INVOKE", target = "Lio/github/apace100/apoli/power/Active;onUse()V")
    )
    private static void tma$refuseBlockedKey(Active active) {
        // Only Power instances carry an entity to check; everything else is used as before.
        if (active instanceof Power power) {
            // A power without a key cannot be blocked by a key, so it is used as before.
            Active.Key key = active.getKey();
            if (key != null && PreventKeyPressPower.blocks(((PowerAccessor) power).tma$getEntity(), key.key, false)) {
                return;
            }
        }
        active.onUse();
    }
}
