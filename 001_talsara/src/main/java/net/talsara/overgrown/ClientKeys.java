package net.talsara.overgrown;

import io.github.apace100.apoli.component.PowerHolderComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.talsara.mixin.KeyMappingAccessor;

/**
 * Client side of the input forcing feature. Tracks which keys the server wants pressed, which
 * bindings fired this tick, and tells the server which bindings the player holds down.
 */
@Environment(EnvType.CLIENT)
public final class ClientKeys {
	/**
	 * ticks is the remaining duration; clicks is the number of presses still queued for
	 * consumeForcedClick.
	 */
	private static final class Forced {
		int ticks;
		int clicks;
	}

	/** Bound keys currently forced by the server, with remaining duration and click budget. */
	private static final Map<String, Forced> FORCED = new HashMap<>();

	/** Bindings that fired since the last tick; cleared every tick. */
	private static final Set<String> TAPPED = new HashSet<>();

	/** Last set of held bindings reported to the server. */
	private static Set<String> lastSent = Set.of();

	/** Whether the player's input is currently being blocked. */
	private static boolean blocking;
	private static boolean blockAll;
	private static boolean blockScroll;
	private static boolean blockForced;
	private static Set<String> blockedNames = Set.of();

	private ClientKeys() {}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(Keys.FORCE_CHANNEL, (client, handler, buf, sender) -> {
			String key = buf.method_19772();
			int duration = buf.method_10816();
			boolean release = buf.readBoolean();
			client.execute(() -> force(key, duration, release));
		});
		ClientTickEvents.END_CLIENT_TICK.register(ClientKeys::tick);
		// Clearing runs on the client thread, which is the only thread that touches these maps and
		// sets.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(ClientKeys::clear));
	}

	private static void force(String key, int duration, boolean release) {
		// A release drops the key at once, including any queued clicks.
		if (release) FORCED.remove(key);
		else {
			Forced f = FORCED.computeIfAbsent(key, k -> new Forced());
			// Re-forcing can extend a duration but never shortens it, e.g. 5 left with a new 3
			// stays 5. A duration of 0 or less still lasts one tick.
			f.ticks = Math.max(f.ticks, Math.max(1, duration));
			// Every force message queues one more press, even when the key is already forced.
			f.clicks++;
		}
	}

	private static void tick(class_310 client) {
		// Without a player nothing is updated, so forced durations don't count down.
		if (client.field_1724 == null) return;
		updateBlocking(client);
		// Count forced keys down and drop the expired ones.
		for (Iterator<Forced> it = FORCED.values().iterator(); it.hasNext(); ) {
			// The count drops before the check, so a key forced for 1 tick is removed at the end
			// of the next tick.
			if (--it.next().ticks <= 0) it.remove();
		}
		// Report bindings that are held, or were tapped this tick and aren't blocked.
		Set<String> held = new HashSet<>();
		for (class_304 binding : KeyMappingAccessor.tma$all().values()) {
			// Held bindings are always reported, even while blocked. Only taps are filtered
			// through blocks.
			if (binding.method_1434() || (TAPPED.contains(binding.method_1431()) && !blocks(binding))) {
				held.add(binding.method_1431());
			}
		}
		// Taps are cleared before the early return below, so a tap never carries into the next
		// tick.
		TAPPED.clear();
		// An unchanged set is not resent. When sending isn't possible, lastSent stays as it was,
		// so the set goes out once the channel opens.
		if (held.equals(lastSent) || !ClientPlayNetworking.canSend(Keys.HELD_CHANNEL)) return;
		class_2540 buf = PacketByteBufs.create();
		// At most 64 names are written, and the count must match the names that follow. Which
		// names are dropped depends on HashSet order, yet lastSent keeps the full set.
		int sent = Math.min(held.size(), Keys.MAX_KEYS);
		buf.method_10804(sent);
		for (String name : held) {
			if (sent-- == 0) break;
			buf.method_10814(name);
		}
		ClientPlayNetworking.send(Keys.HELD_CHANNEL, buf);
		lastSent = held;
	}

	/** Keeps the blocked input in step with the player's powers, once per tick. */
	private static void updateBlocking(class_310 client) {
		boolean wasBlocking = blocking;
		boolean isBlocking = false;
		boolean all = false;
		boolean scroll = false;
		boolean forced = false;
		boolean unpress = false;
		Set<String> names = new HashSet<>();
		for (PreventKeyPressPower power : PowerHolderComponent.getPowers(client.field_1724, PreventKeyPressPower.class)) {
			isBlocking = true;
			// A power without a key list blocks every binding.
			if (power.keys() == null) all = true;
			else names.addAll(power.keys());
			scroll |= power.scroll();
			forced |= power.affectForced();
			unpress |= power.unpress();
		}
		blocking = isBlocking;
		blockAll = all;
		blockScroll = scroll;
		blockForced = forced;
		blockedNames = names;
		// Release all bindings when blocking ends, or when it starts and a power asks to unpress.
		if (isBlocking != wasBlocking && (!isBlocking || unpress)) class_304.method_1437();
	}

	/**
	 * Forced keys and blocking must not carry over into the next connection.
	 */
	private static void clear() {
		FORCED.clear();
		TAPPED.clear();
		lastSent = Set.of();
		blocking = false;
		blockAll = false;
		blockScroll = false;
		blockForced = false;
		blockedNames = Set.of();
	}

	/** Whether the player's input for this binding should be blocked. */
	public static boolean blocks(class_304 mapping) {
		if (!blocking) return false;
		// A key the server is forcing is exempt from blocking unless some power sets affectForced.
		if (!blockForced && FORCED.containsKey(mapping.method_1431())) return false;
		return blockAll || blockedNames.contains(mapping.method_1431());
	}

	/** Whether the key is currently being driven by the server. */
	public static boolean isForced(class_304 mapping) {
		// The isEmpty check only short-cuts the common case with no forced keys.
		return !FORCED.isEmpty() && FORCED.containsKey(mapping.method_1431());
	}

	/** Consumes one forced press of this binding, if any are queued. */
	public static boolean consumeForcedClick(class_304 mapping) {
		if (FORCED.isEmpty()) return false;
		Forced f = FORCED.get(mapping.method_1431());
		if (f == null || f.clicks <= 0) return false;
		f.clicks--;
		return true;
	}

	/** Records that this binding fired this tick. */
	public static void tapped(class_304 mapping) {
		TAPPED.add(mapping.method_1431());
	}

	/** Whether wheel scrolling should be blocked right now. */
	public static boolean blocksScroll() {
		return blocking && blockScroll;
	}
}
