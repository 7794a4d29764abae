/*
 * Scales how often the server world ticks each entity, by a per-entity rate from TickRates. For
 * each stock tick call it asks ticksThisTick how many ticks the entity gets this game tick. Zero
 * skips the entity, and one runs it normally. More than one runs the extra ticks at once by
 * calling the tick method again, then lets the original tick run. The static tma$extraTick flag
 * marks those nested calls so they pass straight through without being scaled again.
 */
package net.talsara.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.talsara.overgrown.TickRates;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
public abstract class ServerLevelTickRateMixin {

	/**
	 * Set only around the nested loop and reset in finally, so a throwing tick cannot leave later
	 * entities unscaled.
	 */
	@Unique
	private static boolean tma$extraTick;

	@Inject(method = "method_18762", at = @At("HEAD"), cancellable = true)
	private void tma$gateEntityTick(class_1297 entity, CallbackInfo ci) {
		if (tma$extraTick || TickRates.idle()) {
			return;
		}

		int rate = TickRates.effectiveRate(entity);
		if (rate == TickRates.NORMAL) {
			return;
		}

		int ticks = TickRates.ticksThisTick(rate, entity.method_37908().method_8510());
		if (ticks == 0) {
			ci.cancel();
			return;
		}

		if (ticks > 1) {
			class_3218 self = (class_3218) (Object) this;
			tma$extraTick = true;
			try {
				// Run the extra ticks now; the normal tick follows unless the entity left or was removed.
				for (int i = 1; i < ticks && !entity.method_31481() && entity.method_37908() == self; i++) {
					self.method_18762(entity);
				}
			} finally {
				tma$extraTick = false;
			}

			// An entity removed or moved to another world during its extra ticks gets no final
			// normal tick.
			if (entity.method_31481() || entity.method_37908() != self) {
				ci.cancel();
			}
		}
	}

	// A passenger skipped this tick still follows its vehicle's position.
	@Inject(method = "method_18763", at = @At("HEAD"), cancellable = true)
	private void tma$gatePassengerTick(class_1297 vehicle, class_1297 passenger, CallbackInfo ci) {
		// Removed passengers, or passengers no longer riding this vehicle, are left to the stock
		// code.
		if (TickRates.idle() || passenger.method_31481() || passenger.method_5854() != vehicle) {
			return;
		}

		int rate = TickRates.effectiveRate(passenger);
		if (rate != TickRates.NORMAL && TickRates.ticksThisTick(rate, passenger.method_37908().method_8510()) == 0) {
			vehicle.method_24201(passenger);
			ci.cancel();
		}
	}
}
