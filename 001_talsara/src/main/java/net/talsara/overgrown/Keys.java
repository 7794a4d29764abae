package net.talsara.overgrown;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.Active;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.talsara.TooManyAttributes;

/**
 * Server-side key state: each player's client-reported held keys and the keys forced onto other
 * entities. The network receiver hands its write to the server thread with server.execute, so
 * these maps are only changed there.
 */
public final class Keys {

	public static final class_2960 HELD_CHANNEL  = TooManyAttributes.id("keys_held");
	public static final class_2960 FORCE_CHANNEL = TooManyAttributes.id("force_key");

	/** Cap on keys reported by one client. */
	public static final int MAX_KEYS = 64;

	// Latest client-reported held keys, keyed by player uuid. Server-only.
	private static final Map<UUID, Set<String>> REPORTED = new HashMap<>();

	// ── keys forced onto non-player entities ─────────────────────────────────────────────────
	private static final class Forced {
		/**
		 * Weak, so a forced entry never keeps an entity alive. Once the reference clears, tick
		 * drops the entry.
		 */
		final WeakReference<class_1297> entity;
		final Map<String, Integer> keys = new HashMap<>();   // key -> ticks remaining, > 0
		/**
		 * Lets non-continuous powers fire once per press rather than every tick. Cleared at the
		 * end of each tick.
		 */
		final Set<String> fresh = new HashSet<>();           // forced since the last tick
		Forced(class_1297 entity) { this.entity = new WeakReference<>(entity); }
	}
	private static final Map<UUID, Forced> FORCED = new HashMap<>();

	private Keys() {}

	// ─────────────────────────────────────────────────────────────────────────────
	// public query (used by the key-press conditions)
	// ─────────────────────────────────────────────────────────────────────────────

	/**
	 * Keys this entity is currently holding: a player's client report (minus any suppressed by
	 * {@link PreventKeyPressPower}), or a mob's forced keys.
	 */
	public static Set<String> held(class_1297 entity) {
		if (entity instanceof class_3222 player) {
			Set<String> set = REPORTED.get(player.method_5667());
			// Absent and empty mean the same thing here. The receiver never stores an empty set.
			if (set == null || set.isEmpty()) return Set.of();
			// Skip the per-key filtering when no suppression power is active.
			if (!PreventKeyPressPower.anyActive(entity)) return set;
			// Filter a copy so the stored report stays whole and the keys reappear when
			// suppression ends.
			Set<String> allowed = new HashSet<>(set);
			allowed.removeIf(key -> PreventKeyPressPower.blocks(entity, key, false));
			return allowed;
		}
		Forced forced = FORCED.get(entity.method_5667());
		// Counts that reached zero were already removed in tick, so every key here has ticks left.
		return forced == null ? Set.of() : forced.keys.keySet();
	}

	/**
	 * Press or release {@code key} on {@code entity}. Players are sent the force over
	 * {@link #FORCE_CHANNEL} for their client to apply. For other entities, while the key is held
	 * any {@link Active} power bound to it fires: continuous ones every tick, others only on the
	 * tick the key was pressed. A {@code release} clears the key.
	 *
	 * <p>
	 * A {@code duration} above one tick holds the key for that many ticks.
	 * Re-forcing a key already under a force merges to the longer window.
	 *
	 * <p>
	 * Honors {@link PreventKeyPressPower}: a suppressed key is not forced.
	 */
	public static void force(class_1297 entity, String key, int duration, boolean release) {
		if (entity instanceof class_3222 player) {
			class_2540 buf = PacketByteBufs.create();
			buf.method_10814(key);
			// A zero or negative duration becomes one tick.
			buf.method_10804(Math.max(1, duration));
			buf.writeBoolean(release);
			ServerPlayNetworking.send(player, FORCE_CHANNEL, buf);
			return;
		}
		if (entity.method_37908().method_8608()) return;  // mobs are server-authoritative
		if (release) {
			Forced forced = FORCED.get(entity.method_5667());
			if (forced != null) {
				forced.keys.remove(key);
				forced.fresh.remove(key);
			}
			return;
		}
		// Only presses are suppressed. A release above always goes through.
		if (PreventKeyPressPower.blocks(entity, key, true)) return;
		Forced forced = FORCED.computeIfAbsent(entity.method_5667(), id -> new Forced(entity));
		// Example: with 5 ticks left, re-forcing for 3 keeps 5, and re-forcing for 8 sets 8.
		forced.keys.merge(key, Math.max(1, duration), Math::max);
		// Marking the key fresh again makes re-forcing a held key fire its non-continuous powers
		// once more.
		forced.fresh.add(key);
	}

	// ── admin readout: watch an entity's held keys ───────────────────────────────────────────
	private static final Map<UUID, UUID> WATCHERS = new HashMap<>();   // viewer -> target

	/** Show {@code target}'s held keys on {@code viewer}'s action bar while they're watching. */
	public static void watch(class_3222 viewer, class_3222 target) {
		WATCHERS.put(viewer.method_5667(), target.method_5667());
	}

	/** Stop watching; returns whether {@code viewer} was watching at all. */
	public static boolean stopWatching(class_3222 viewer) {
		return WATCHERS.remove(viewer.method_5667()) != null;
	}

	private static void showWatched(MinecraftServer server) {
		if (WATCHERS.isEmpty()) return;
		// Entries with an offline viewer are dropped. An offline target is kept and shown as "(not
		// online)".
		WATCHERS.entrySet().removeIf(e -> server.method_3760().method_14602(e.getKey()) == null);
		for (var entry : WATCHERS.entrySet()) {
			class_3222 viewer = server.method_3760().method_14602(entry.getKey());
			class_3222 target = server.method_3760().method_14602(entry.getValue());
			if (viewer == null) continue;
			StringBuilder text = new StringBuilder();
			if (target == null) {
				text.append("(not online)");
			} else {
				Set<String> keys = held(target);
				// Sorted so the readout keeps the same order from tick to tick.
				text.append(keys.isEmpty() ? "no keys" : String.join(", ", new TreeSet<>(keys)));
				for (var power : PowerHolderComponent
						.getPowers(target, ActionOnKeySequencePower.class)) {
					text.append(" | ").append(power.describe());   // combo progress
				}
			}
			viewer.method_7353(class_2561.method_43470(text.toString()), true);
		}
	}

	/** Count forced keys down and expire them. Called once per server tick. */
	public static void tick(MinecraftServer server) {
		showWatched(server);
		if (FORCED.isEmpty()) return;
		// Iterate over a copy because entries are removed inside the loop.
		for (UUID id : new ArrayList<>(FORCED.keySet())) {
			Forced forced = FORCED.get(id);
			// An id copied above may no longer be in the map when its turn comes.
			if (forced == null) continue;
			class_1297 entity = forced.entity.get();
			// Forced keys die with the entity, whether it was collected or method_31481 reports
			// it.
			if (entity == null || entity.method_31481()) {
				FORCED.remove(id);
				continue;
			}
			// Fire the entity's active powers bound to a forced key: continuous ones every tick,
			// others only on the tick the key was freshly pressed.
			if (entity instanceof class_1309 living) {
				for (var power : PowerHolderComponent
						.getPowers(living, Power.class)) {
					if (power instanceof Active active && active.getKey() != null
							&& forced.keys.containsKey(active.getKey().key)
							&& (active.getKey().continuous || forced.fresh.contains(active.getKey().key))) {
						active.onUse();
					}
				}
			}
			forced.fresh.clear();
			// Count down only after firing, so a one-tick force is seen once before it expires.
			forced.keys.replaceAll((key, remaining) -> remaining - 1);
			forced.keys.values().removeIf(r -> r <= 0);   // released
			if (forced.keys.isEmpty()) FORCED.remove(id);
		}
	}

	// ─────────────────────────────────────────────────────────────────────────────
	// lifecycle: reset on stop + receive reports
	// ─────────────────────────────────────────────────────────────────────────────

	public static void clear() {
		REPORTED.clear();
		FORCED.clear();
		WATCHERS.clear();
	}

	public static void register() {

		ServerPlayNetworking.registerGlobalReceiver(HELD_CHANNEL, (server, player, handler, buf, sender) -> {
			// The claimed count is capped at MAX_KEYS, and only that many strings are read.
			int n = Math.min(buf.method_10816(), MAX_KEYS);
			Set<String> next = new HashSet<>();
			for (int i = 0; i < n; i++) next.add(buf.method_10800(256));   // each key at most 256 chars
			// The buffer is read on the network thread. The map write is handed to the server
			// thread.
			server.execute(() -> {
				// Storing only non-empty sets lets held() return early and keeps released players
				// out of the map.
				if (next.isEmpty()) REPORTED.remove(player.method_5667());
				else REPORTED.put(player.method_5667(), next);
			});
		});

		// a disconnect sends no empty update; drop the report so it can't grow unbounded
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server)
				-> REPORTED.remove(handler.field_14140.method_5667()));

		// `force_key_pressed`: datapack-callable action. Players are sent to their client;
		// non-players get the key forced server-side, with the same suppression and duration rules.
		ActionFactory<class_1297> force =
				new ActionFactory<>(
						TooManyAttributes.id("force_key_pressed"),
						new SerializableData()
								.add("key", KeyData.KEY_NAME, "key.origins.primary_active")
								.add("duration",
										SerializableDataTypes.INT, 1)
								.add("release",
										SerializableDataTypes.BOOLEAN, false),
						(data, entity) -> Keys.force(
								entity, data.get("key"), data.getInt("duration"), data.getBoolean("release")));
		// Registered as an entity action so datapacks can call it by id.
		class_2378.method_10230(
				ApoliRegistries.ENTITY_ACTION,
				force.getSerializerId(), force);
	}
}
