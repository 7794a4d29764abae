/*
 * Rate-limits client entity ticks: the entity hook asks ClientTickRates for the entity's rate and
 * TickRates for how many ticks are due at this world time. With zero due, the tick is skipped and
 * the pose held; with more than one, the extra ticks run in place before the normal one proceeds.
 * The passenger hook skips a rider's tick on the same zero-due ticks but still moves it with its
 * vehicle. The static flag lets the re-entrant catch-up calls through and is cleared in a finally
 * block, so a failing tick cannot leave gating switched off.
 */
package net.talsara.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_638;
import net.talsara.overgrown.ClientTickRates;
import net.talsara.overgrown.TickRates;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Executes an entity's full accumulated tick run when its rate period comes due. */
@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public abstract class ClientLevelTickRateMixin {
    /** Set while catching up the entity's own skipped ticks, so that inner tickNonPassenger call is let through rather than skipped again. */
    @Unique
    private static boolean tma$extraTick;

    @Inject(method = "method_18646", at = @At("HEAD"), cancellable = true)
    private void tma$gateEntityTick(class_1297 entity, CallbackInfo ci) {
        // The flag check comes first so that the catch-up calls below reach the normal tick
        // unchanged; idle skips gating entirely.
        if (tma$extraTick || ClientTickRates.idle()) {
            return;
        }
        int rate = ClientTickRates.rate(entity);
        if (rate == TickRates.NORMAL) {
            return;
        }
        // The number of ticks the entity owes at this world time: 0 to wait, 1 for a normal tick,
        // more to catch up.
        int ticks = TickRates.ticksThisTick(rate, entity.method_37908().method_8510());
        if (ticks == 0) {
            ClientTickRates.keepPose(entity);
            ci.cancel();
            return;
        }
        // Example: ticks = 3 runs two extra ticks here (i = 1 and 2), and the injected call then
        // continues as the third.
        if (ticks > 1) {
            class_638 self = (class_638) (Object) this;
            tma$extraTick = true;
            try {
                // The loop stops early once method_31481 reports true, and in that case the
                // original tick is cancelled as well.
                for (int i = 1; i < ticks && !entity.method_31481(); i++) {
                    self.method_18646(entity);
                }
            } finally {
                tma$extraTick = false;
            }
            if (entity.method_31481()) {
                ci.cancel();
            }
        }
    }

    @Inject(method = "method_18647", at = @At("HEAD"), cancellable = true)
    private void tma$gatePassengerTick(class_1297 vehicle, class_1297 passenger, CallbackInfo ci) {
        // Riders for which method_31481 is true, or whose method_5854 is no longer this vehicle,
        // are left to the normal passenger tick.
        if (ClientTickRates.idle() || passenger.method_31481() || passenger.method_5854() != vehicle) {
            return;
        }
        int rate = ClientTickRates.rate(passenger);
        if (rate == TickRates.NORMAL || TickRates.ticksThisTick(rate, passenger.method_37908().method_8510()) != 0) {
            return;
        }
        // The rider still follows the vehicle on ticks it skips itself.
        vehicle.method_24201(passenger);
        ClientTickRates.keepPose(passenger);
        ci.cancel();
    }
}
