package net.talsara.overgrown;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.PowerTypeRegistry;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.registry.RegistryIdRemapCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_2783;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3518;
import net.minecraft.class_3532;
import net.minecraft.class_4081;
import net.minecraft.class_7654;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import net.talsara.TooManyAttributes;

/**
 * Datapack-defined status effects, i.e.
 * {@code data/<namespace>/effects/<path>.json}:
 *
 * <pre>{@code
 * {
 *   "type": "beneficial",
 *   "r": 1.0, "g": 0.8, "b": 0.0,
 *   "powers": ["<namespace>:flying"],
 *   "loading_priority": 0
 * }}</pre>
 *
 * <p>The colour channels are 0.0-1.0 values; among several datapacks defining
 * the same effect, the highest {@code loading_priority} wins.
 *
 * <p>While the effect is present it keeps those powers granted, and removing
 * it revokes them. Every grant records a source, so an effect only loses the
 * powers it granted itself.
 *
 * <p>Effects are added at runtime to the {@code field_41174} registry. Every
 * reload re-installs the effects into the same instances, so anything already
 * holding one sees the new contents.
 */
public final class CustomEffects {
	/** Carries the effect list from server to client, so the effects exist on both sides. */
	public static final class_2960 SYNC_CHANNEL = TooManyAttributes.id("custom_effects");

	public static final String SAVE_KEY = "too-many-attributes:effect";

	private static final class_7654 FILES = class_7654.method_45114("effects");

	record Definition(class_2960 id, List<class_2960> powers, int color,
			class_2960 icon, int priority, class_4081 category, String name) {}
	record ClientData(class_2960 id, class_4081 category, int color, String name, class_2960 icon) {}

	private static List<Definition> definitions = List.of();
	/** The definitions of the last successful load, for rolling back a broken reload. */
	private static List<Definition> previous = List.of();
	/** Keyed by effect id, insertion ordered so registration order is deterministic. */
	private static Map<class_2960, CustomMobEffect> installed = Map.of();
	/** Guards {@link #reinstall} against firing the remap callback it triggers. */
	private static boolean reinstalling;

	private CustomEffects() {}

	/** Looks up an installed effect by id. */
	public static CustomMobEffect get(class_2960 id) {
		return installed.get(id);
	}

	/**
	 * Keeps the last good definitions before loading, so a failed reload can roll back to them.
	 */
	public static void stage(class_3300 resources) {
		previous = definitions;
		definitions = load(resources);
		// Installs at once, before the reload is known to succeed; END_DATA_PACK_RELOAD reinstalls
		// the previous set if it fails.
		install(fromDefinitions(definitions));
	}

	private static List<Definition> load(class_3300 resources) {
		List<Definition> loaded = new ArrayList<>();

		// Each id maps to that file from every pack that has it; the priority rule below picks
		// one.
		for (var entry : FILES.method_45116(resources).entrySet()) {
			class_2960 id = FILES.method_45115(entry.getKey());

			// A copy that fails to parse is skipped. If every copy fails, the effect is left out
			// entirely.
			Definition best = null;
			for (class_3298 resource : entry.getValue()) {
				Definition def = parse(id, resource);
				// '>=' so the later pack wins on ties.
				if (def != null && (best == null || def.priority() >= best.priority())) {
					best = def;
				}
			}

			if (best != null) loaded.add(best);
		}

		// Sort by id so the order is deterministic.
		loaded.sort(Comparator.comparing(def -> def.id().toString()));

		if (!loaded.isEmpty()) {
			TooManyAttributes.LOGGER.info("Loaded {} custom status effect(s)", loaded.size());
		}

		return List.copyOf(loaded);
	}

	/**
	 * Returns null on any failure and logs it, so one broken file doesn't stop the others from
	 * loading.
	 */
	private static Definition parse(class_2960 id, class_3298 resource) {
		try (Reader reader = resource.method_43039()) {
			JsonObject json = class_3518.method_15295(JsonParser.parseReader(reader), "effect");

			List<class_2960> powers = new ArrayList<>();

			// A list of powers each granted while the effect is present on an entity
			for (JsonElement element : class_3518.method_15292(json, "powers", new JsonArray())) {
				// A malformed power id throws and drops the whole definition.
				powers.add(new class_2960(element.getAsString()));
			}

			// "type" is required and case-insensitive; a missing or unknown value drops the
			// definition.
			class_4081 category = switch (class_3518.method_15265(json, "type").toLowerCase(Locale.ROOT)) {
				case "beneficial" -> class_4081.field_18271;
				case "harmful" -> class_4081.field_18272;
				case "neutral" -> class_4081.field_18273;
				default -> throw new IllegalArgumentException("type must be beneficial, harmful or neutral");
			};

			// Packs the three 0-1 channels into an RGB value
			int color = channel(json, "r") << 16 | channel(json, "g") << 8 | channel(json, "b");
			class_2960 icon = json.has("icon") ? new class_2960(class_3518.method_15265(json, "icon")) : null;
			String name = json.has("name") ? class_3518.method_15265(json, "name") : null;
			// loading_priority defaults to 0.
			return new Definition(id, List.copyOf(powers), color, icon, class_3518.method_15282(json, "loading_priority", 0), category, name);
		} catch (Exception e) {
			TooManyAttributes.LOGGER.error("Couldn't load custom status effect {} from pack {}: {}",
					id, resource.method_14480(), e.getMessage());

			return null;
		}
	}

	/**
	 * A missing channel is 0. Values are rounded and clamped, so 1.5 gives 255 and -0.2 gives 0.
	 */
	private static int channel(JsonObject json, String name) {
		return class_3532.method_15340((int) Math.round(class_3518.method_34915(json, name, 0) * 255), 0, 255);
	}

	/**
	 * Always new instances; install swaps in the existing instance for any id already installed.
	 */
	private static List<CustomMobEffect> fromDefinitions(List<Definition> source) {
		List<CustomMobEffect> effects = new ArrayList<>(source.size());

		for (Definition def : source) {
			effects.add(new CustomMobEffect(def.id(), def.category(), def.color(), def.powers(), def.name(), def.icon()));
		}

		return effects;
	}

	/** Registers the given effects, reusing the instances already installed under the same ids. */
	static synchronized void install(List<CustomMobEffect> fresh) {
		// Remove the old custom entries before registering the new set.
		((RuntimeEffectRegistry) class_7923.field_41174).tma$removeCustomEffects();

		Map<class_2960, CustomMobEffect> next = new LinkedHashMap<>();
		List<CustomMobEffect> registered = new ArrayList<>();

		for (CustomMobEffect effect : fresh) {
			// On duplicate ids, the first one in the list wins.
			if (next.containsKey(effect.id)) continue;

			// The old custom entries were removed above, so this only matches effects from
			// elsewhere.
			if (class_7923.field_41174.method_10250(effect.id)) {
				// The id is taken by an effect that isn't one of ours; skip only this one.
				TooManyAttributes.LOGGER.error("Skipped custom status effect {}: a status effect with that id already exists", effect.id);
				continue;
			}

			// Reuse the instance already installed under this id, updating its contents (see copyFrom).
			CustomMobEffect previous = installed.get(effect.id);

			// Keeps instance identity: entities already holding the effect see the new contents,
			// and refreshEntities relies on this identity check.
			if (previous != null) {
				previous.copyFrom(effect);
				effect = previous;
			}

			next.put(effect.id, effect);
			registered.add(effect);
		}

		((RuntimeEffectRegistry) class_7923.field_41174).tma$registerCustomEffects(registered);

		// Ids missing from the new set drop out here. bySource then no longer finds them, and
		// cleanUp revokes their grants.
		installed = next;
	}

	/** Re-registers the installed effects after a registry id remap. */
	private static void reinstall() {
		// The flag stops the registry changes made by install from re-entering through the remap
		// callback.
		if (reinstalling || installed.isEmpty()) return;

		reinstalling = true;

		try {
			// A copy, because install replaces installed.
			install(new ArrayList<>(installed.values()));
		} finally {
			reinstalling = false;
		}
	}

	public static synchronized void uninstallAll() {
		((RuntimeEffectRegistry) class_7923.field_41174).tma$removeCustomEffects();
		installed = Map.of();
	}

	/** Grants an effect's powers, tagged with the effect's source. */
	public static void grant(class_1309 entity, CustomMobEffect effect) {
		PowerHolderComponent component = PowerHolderComponent.KEY.maybeGet(entity).orElse(null);

		// Entities without a power component, and effects listing no powers, get nothing.
		if (component == null || effect.powers().isEmpty()) return;

		boolean changed = false;

		for (class_2960 id : effect.powers()) {
			// Unknown power ids are skipped silently; warnUnknownPowers reports them. The hasPower
			// check keeps repeat calls from granting twice.
			if (PowerTypeRegistry.contains(id) && !component.hasPower(PowerTypeRegistry.get(id), effect.source)) {
				changed |= component.addPower(PowerTypeRegistry.get(id), effect.source);
			}
		}

		// Syncs only when a grant was actually added.
		if (changed) component.sync();
	}

	/** Revokes exactly what {@link #grant} gave, leaving everything else untouched. */
	public static void revoke(class_1309 entity, CustomMobEffect effect) {
		PowerHolderComponent.KEY.maybeGet(entity).ifPresent(component -> {
			// Removes only grants tagged with this effect's source; the same power granted by
			// anything else stays.
			if (component.removeAllPowersFromSource(effect.source) > 0) component.sync();
		});
	}

	/**
	 * Makes the power grants match the effects: revokes the grants of effects
	 * the entity no longer has, and powers an active effect no longer lists.
	 */
	private static void cleanUp(class_1309 entity) {
		PowerHolderComponent component = PowerHolderComponent.KEY.maybeGet(entity).orElse(null);

		if (component == null) return;

		// A set, because one source shows up once for each power it granted.
		Set<class_2960> stale = new HashSet<>();
		// Removals are collected here and applied after the loop, so the component isn't changed
		// while its powers are being iterated.
		List<Map.Entry<PowerType<?>, class_2960>> ours = new ArrayList<>();

		for (PowerType<?> power : component.getPowerTypes(true)) {
			for (class_2960 grantSource : component.getSources(power)) {
				// Only sources of the too-many-attributes:effect/... form are touched; grants from
				// any other source are left alone.
				if (!grantSource.method_12836().equals("too-many-attributes") || !grantSource.method_12832().startsWith("effect/")) {
					continue;
				}

				CustomMobEffect effect = bySource(grantSource);

				// A null effect means no installed effect uses this source any more, for example
				// after a reload dropped it. It counts as gone.
				if (effect != null && entity.method_6059(effect)) {
					// The effect is still active; drop powers it no longer lists.
					if (!effect.powers().contains(power.getIdentifier())) {
						ours.add(Map.entry(power, grantSource));
					}

					continue;
				}

				// The effect is gone, so its powers go with it.
				stale.add(grantSource);
			}
		}

		boolean changed = false;

		for (class_2960 grantSource : stale) {
			changed |= component.removeAllPowersFromSource(grantSource) > 0;
		}

		for (var entry : ours) {
			component.removePower(entry.getKey(), entry.getValue());
			changed = true;
		}

		if (changed) component.sync();
	}

	/** Finds the installed effect whose grants use the given source. */
	private static CustomMobEffect bySource(class_2960 source) {
		for (CustomMobEffect effect : installed.values()) {
			if (effect.source.equals(source)) return effect;
		}

		return null;
	}

	/** After new definitions install, brings the live entities in line with them. */
	private static void refreshEntities(MinecraftServer server) {
		for (class_3218 level : server.method_3738()) {
			for (class_1297 entity : level.method_27909()) {
				if (!(entity instanceof class_1309 living)) continue;

				// Collected first and removed after the loop, so the active effects aren't changed
				// while being iterated.
				List<class_1291> managed = new ArrayList<>();

				for (class_1293 instance : living.method_6026()) {
					if (!(instance.method_5579() instanceof CustomMobEffect effect)) continue;

					// Catches ids dropped by the reload and instances that are no longer the
					// registered ones.
					if (installed.get(effect.id) != effect) {
						// No longer installed as this instance, so the effect is removed.
						managed.add(effect);
					} else {
						// Picks up powers newly added to the definition. cleanUp below drops the
						// ones it no longer lists.
						grant(living, effect);
					}
				}

				for (class_1291 effect : managed) {
					living.method_6016(effect);
				}

				cleanUp(living);
			}
		}
	}

	/** Only warns; unknown powers are skipped when granting. */
	private static void warnUnknownPowers() {
		for (Definition def : definitions) {
			for (class_2960 power : def.powers()) {
				if (!PowerTypeRegistry.contains(power)) {
					TooManyAttributes.LOGGER.warn("Custom status effect {} lists unknown power {}, which won't be granted", def.id(), power);
				}
			}
		}
	}

	private static void send(class_3222 player) {
		// Skip the host of an integrated server
		if (player.field_13995.method_19466(player.method_7334())) return;

		class_2540 buf = PacketByteBufs.create();

		// read must read the fields in exactly this order: count, then per effect id, category,
		// colour, optional name, optional icon.
		buf.method_10804(installed.size());

		for (CustomMobEffect effect : installed.values()) {
			buf.method_10812(effect.id);
			buf.method_10817(effect.method_18792());
			buf.writeInt(effect.method_5556());
			buf.method_43826(effect.method_5567(), (b, name) -> b.method_10814(name));
			buf.method_43826(effect.icon(), (b, icon) -> b.method_10812(icon));
		}

		ServerPlayNetworking.send(player, SYNC_CHANNEL, buf);

		// Resend the player's active custom effects so the client picks them up.
		for (class_1293 instance : player.method_6026()) {
			if (instance.method_5579() instanceof CustomMobEffect) {
				// Sent after the list, so the client has the effects installed before these
				// packets refer to them.
				player.field_13987.method_14364(new class_2783(player.method_5628(), instance));
			}
		}
	}

	static List<ClientData> read(class_2540 buf) {
		// Mirrors the write order in send.
		int count = buf.method_10816();
		List<ClientData> data = new ArrayList<>(count);

		for (int i = 0; i < count; i++) {
			data.add(new ClientData(
					buf.method_10810(),
					buf.method_10818(class_4081.class),
					buf.readInt(),
					buf.method_43827(b -> b.method_19772()),
					buf.method_43827(b -> b.method_10810())
			));
		}

		return data;
	}

	static void installFromServer(List<ClientData> data) {
		List<CustomMobEffect> effects = new ArrayList<>(data.size());

		for (ClientData entry : data) {
			// No powers on the client.
			effects.add(new CustomMobEffect(entry.id(), entry.category(), entry.color(), List.of(), entry.name(), entry.icon()));
		}

		install(effects);
	}

	public static void register() {
		// A registry remap can move the custom entries, so re-register them.
		RegistryIdRemapCallback.event(class_7923.field_41174).register(registry -> reinstall());

		ServerLifecycleEvents.SERVER_STARTED.register(server -> warnUnknownPowers());

		// After a reload, warn about unknown powers and bring entities and players up to date.
		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
			// A failed reload has already installed its definitions through stage, so the last
			// good set is put back.
			if (!success) {
				// Roll back to the definitions of the last good load.
				definitions = previous;
				install(fromDefinitions(definitions));
			}

			// After success or rollback, the installed set becomes the baseline for the next
			// reload.
			previous = definitions;

			warnUnknownPowers();
			refreshEntities(server);

			for (class_3222 player : server.method_3760().method_14571()) {
				send(player);
			}
		});

		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			// Clears everything, so a later server in the same process starts with no custom
			// effects.
			uninstallAll();

			definitions = List.of();
			previous = List.of();
		});

		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> send(handler.field_14140));

		// Clear leftover grants on entities as they load
		ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
			if (entity instanceof class_1309 living) cleanUp(living);
		});

		// The respawned player is a new entity, so its grants are checked against its current
		// effects.
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> cleanUp(newPlayer));
	}
}
