package net.talsara.mixin;

import net.minecraft.class_3222;
import net.talsara.overgrown.TickRates;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gates a player's tick by their effective tick rate: the tick is cancelled on every game tick
 * where the rate grants the player no ticks.
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerTickRateMixin {

    @Inject(method = "method_14226", at = @At("HEAD"), cancellable = true)
    private void tma$gatePlayerTick(CallbackInfo ci) {
        // Nothing is gated while TickRates is idle, so no per-player rate lookup happens then.
        if (TickRates.idle()) return;
        class_3222 self = (class_3222) (Object) this;
        int rate = TickRates.effectiveRate(self);
        if (rate == TickRates.NORMAL) return;                       // unthrottled
        // Cancelling at HEAD skips the whole player tick for this game tick; the decision depends
        // only on the rate and the level's game time.
        if (TickRates.ticksThisTick(rate, self.method_37908().method_8510()) == 0) {
            ci.cancel();                              // not this player's turn
        }
    }
}
