package net.talsara.tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_18;
import net.minecraft.class_1928;
import net.minecraft.class_2487;
import net.minecraft.server.MinecraftServer;

/**
 * Clears out the data of players who haven't logged on in a long time.
 */
public final class PlayerExpiry {
	/**
	 * The integer game rule defaults to 30 days with a minimum of 0. sweep treats 0 as "never
	 * expire".
	 */
	public static final class_1928.class_4313<class_1928.class_4312> EXPIRY_DAYS = GameRuleRegistry.register(
			"tmaPlayerExpiryDays", class_1928.class_5198.field_24094, GameRuleFactory.createIntRule(30, 0)
	);

	private static final String DATA_NAME = "too-many-attributes_players";
	/** How often the server gets swept, in ticks (one minute). */
	private static final int SWEEP_TICKS = 20 * 60;
	/**
	 * This is 86,400,000 ms.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final List<BiConsumer<MinecraftServer, UUID>> LISTENERS = new ArrayList<>();

	private PlayerExpiry() {
	}

	/**
	 * Runs whenever a player's data is cleared. Each feature only keeps its own
	 * memory of a player, so each cleans up after itself here.
	 */
	public static void onExpired(BiConsumer<MinecraftServer, UUID> listener) {
		LISTENERS.add(listener);
	}

	public static void register() {
		// Stamp the moment a player walks out, so "last seen" means something.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			Data data = data(server);
			// An entry exists only for a player who has left. Anyone online has no stamp, so sweep
			// can only expire absent players.
			data.lastSeen.put(handler.field_14140.method_5667(), System.currentTimeMillis());
			data.method_80();
		});

		// And take the stamp back off when they return.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// Nothing is marked for saving unless a stamp was actually removed.
			if (data(server).lastSeen.remove(handler.field_14140.method_5667()) != null) {
				data(server).method_80();
			}
		});

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// sweep runs only when this counter is a multiple of SWEEP_TICKS, not on every tick.
			if (server.method_3780() % SWEEP_TICKS == 0) {
				sweep(server);
			}
		});
	}

	private static void sweep(MinecraftServer server) {
		int days = server.method_3767().method_8356(EXPIRY_DAYS);
		if (days <= 0) {
			return; // 0 means never expire
		}

		// days is promoted to long by DAY_MILLIS. For example, 30 days gives 2,592,000,000 ms,
		// which is past the int range.
		long cutoff = System.currentTimeMillis() - days * DAY_MILLIS;
		Data data = data(server);

		// Expired ids are removed through the iterator and only collected here. Listeners run
		// after the loop, so they never touch lastSeen mid-iteration.
		List<UUID> expired = new ArrayList<>();
		for (Iterator<Map.Entry<UUID, Long>> iterator = data.lastSeen.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<UUID, Long> entry = iterator.next();
			// Never let go of someone who is here right now.
			if (entry.getValue() < cutoff && server.method_3760().method_14602(entry.getKey()) == null) {
				expired.add(entry.getKey());
				iterator.remove();
			}
		}

		if (!expired.isEmpty()) {
			// One save mark covers the whole batch. Listeners then see each expired id once, in
			// the order collected.
			data.method_80();
			for (UUID uuid : expired) {
				for (BiConsumer<MinecraftServer, UUID> listener : LISTENERS) {
					listener.accept(server, uuid);
				}
			}
		}
	}

	private static Data data(MinecraftServer server) {
		// The data is fetched on each call rather than kept in a field, so it always belongs to
		// the given server's storage.
		return server.method_30002().method_17983().method_17924(Data::load, Data::new, DATA_NAME);
	}

	/**
	 * When each absent player last left — and nothing else. Every feature
	 * keeps its own data; this only exists so this mod knows when to let go of
	 * all of it.
	 */
	private static final class Data extends class_18 {
		final Map<UUID, Long> lastSeen = new HashMap<>();

		static Data load(class_2487 nbt) {
			Data data = new Data();
			class_2487 seen = nbt.method_10562("last_seen");
			for (String key : seen.method_10541()) {
				try {
					// A key that isn't a valid UUID is skipped, so one bad entry doesn't fail the
					// whole load.
					data.lastSeen.put(UUID.fromString(key), seen.method_10537(key));
				} catch (IllegalArgumentException ignored) {
				}
			}
			return data;
		}

		@Override
		public class_2487 method_75(class_2487 nbt) {
			class_2487 seen = new class_2487();
			// UUIDs are written as string keys, which load reads back with UUID.fromString.
			lastSeen.forEach((uuid, time) -> seen.method_10544(uuid.toString(), time));
			nbt.method_10566("last_seen", seen);
			return nbt;
		}
	}
}
