package net.talsara.tracking;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_156;
import net.minecraft.server.MinecraftServer;
import net.talsara.TooManyAttributes;

/**
 * Looks up the skin of a player by name so a fake entity can be shown with
 * that player's look.
 *
 * <p>The lookup can go out to the session servers, so it runs off the server
 * thread, and {@link #cached} answers from what has already been learned so
 * the same player is never looked up twice.
 */
public final class FakeSkins {
	/** A profile without textures means no skin could be found for that name. */
	private static final Map<String, GameProfile> CACHE = new ConcurrentHashMap<>();
	private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

	private FakeSkins() {
	}

	/**
	 * Whatever {@link #request} has already learned about this player, or null
	 * if nothing yet. Never blocks.
	 */
	public static GameProfile cached(String name) {
		return CACHE.get(name.toLowerCase(Locale.ROOT));
	}

	/**
	 * Looks the skin up in the background and runs {@code done} on the server
	 * thread once a skin has been found.
	 */
	public static void request(MinecraftServer server, String name, Runnable done) {
		// Keys are lower-cased with Locale.ROOT, so "Steve" and "STEVE" share one cache entry
		// whatever the default locale is. The lookup below still uses the name as given.
		String key = name.toLowerCase(Locale.ROOT);

		// PENDING.add is the atomic claim. When two callers race on the same key, only the one
		// whose add returns true starts a lookup. The other returns at once and its done is not
		// run.
		if (CACHE.containsKey(key) || !PENDING.add(key)) {
			return;
		}

		class_156.method_18349().execute(() -> {
			GameProfile skin = lookUp(server, name);
			// No skin still gets a skinless profile cached, so it isn't looked up again.
			CACHE.put(key, skin == null ? new GameProfile(UUID.randomUUID(), name) : skin);
			// The cache is filled before the pending mark is dropped. A request arriving in
			// between therefore sees containsKey and returns, rather than starting a second
			// lookup.
			PENDING.remove(key);

			if (skin != null) {
				// done runs only when a real skin came back, and goes through server.execute so it
				// runs on the server thread, not the lookup's thread.
				server.execute(done);
			}
		});
	}

	private static GameProfile lookUp(MinecraftServer server, String name) {
		try {
			var users = server.method_3793();
			Optional<GameProfile> named = users == null ? Optional.empty() : users.method_14515(name);
			if (named.isEmpty()) {
				TooManyAttributes.LOGGER.warn("[fake entity] no account named {}, so no skin", name);
				return null;
			}

			GameProfile skin = server.method_3844().fillProfileProperties(named.get(), true);
			if (skin == null || skin.getProperties().get("textures").isEmpty()) {
				TooManyAttributes.LOGGER.warn("[fake entity] found {} but Mojang returned no skin for it", name);
				return null;
			}

			return skin;
		} catch (RuntimeException e) {
			// A failed lookup only means no skin.
			TooManyAttributes.LOGGER.warn("[fake entity] couldn't look up the skin for {}: {}", name, e.toString());
			return null;
		}
	}

	/**
	 * Copies {@code source}'s textures onto {@code target}.
	 */
	public static void applySkin(GameProfile target, GameProfile source) {
		// Old textures are removed first, so the target ends up with exactly the source's
		// textures. If the source has none, the target ends up with none.
		target.getProperties().removeAll("textures");
		for (Property textures : source.getProperties().get("textures")) {
			target.getProperties().put("textures", textures);
		}
	}
}
