package net.talsara.overgrown;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

/**
 * Client side of the entity tick rate feature. Non-default tick rates are synchronized from
 * the server; a stopped entity can keep its last rendered pose to appear frozen in place.
 */
@Environment(EnvType.CLIENT)
public final class ClientTickRates {
	/** Client side tick rates per entity network id; {@code 0} when "stopped". */
	private static final Map<Integer, Integer> RATES = new HashMap<>();

	private ClientTickRates() {}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(TickRates.CHANNEL, (client, handler, buf, sender) -> {
			int id = buf.method_10816();
			// The wire value is offset by one: 1 arrives as rate 0 (stopped), 21 as rate 20, and 0
			// removes the entry.
			int rate = buf.method_10816() - 1; // 0 on the wire means back to the default rate
			client.execute(() -> {
				if (rate == TickRates.NORMAL) RATES.remove(id);
				else RATES.put(id, rate);
			});
		});
		// Dropping unloaded entities keeps the map to loaded ones, so idle() can become true
		// again.
		ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> RATES.remove(entity.method_5628()));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(RATES::clear));
	}

	/** Whether nothing in the world has a non-default tick rate. */
	public static boolean idle() {
		return RATES.isEmpty();
	}

	/** The tick rate of the given entity, {@code -1} for default. */
	public static int rate(class_1297 entity) {
		Integer rate = RATES.get(entity.method_5628());
		// -1 stands for the default rate, so it can't be confused with 0, which means stopped.
		return rate == null ? TickRates.NORMAL : rate;
	}

	/** Whether the given entity is stopped and must be prevented from ticking. */
	public static boolean isStopped(class_1297 entity) {
		// A null entity never counts as stopped.
		return entity != null && rate(entity) == 0;
	}

	/** Snapshots the current pose of the entity and its passengers, so it doesn't move between ticks. */
	public static void keepPose(class_1297 entity) {
		entity.method_22862();
		if (entity instanceof class_1309 living) {
			// Each current value is copied into its counterpart, so interpolating between them
			// shows no motion.
			living.field_6220 = living.field_6283;
			living.field_6259 = living.field_6241;
			living.field_6229 = living.field_6251;
		}
		// Passengers are frozen the same way, recursively, so they stay with their vehicle.
		for (class_1297 passenger : entity.method_5685()) keepPose(passenger);
	}
}
