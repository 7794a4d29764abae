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
import net.talsara.OriginsPowerfulPowers;

/**
 * Read a chosen username's skin off Mojang's session servers, caching the result so the rest of the system can reach it synchronously.
 *
 * <p>Fetching a skin is blocking network I/O, so the lookup runs on Minecraft's worker executor and fills an in-memory cache; callers
 * that need a profile right away read the cache instead of waiting on the answer. Every entry is keyed on the lowercased name. If
 * there's no such account, or the fetch fails, the entry falls back to a fresh random UUID with an empty property multimap.
 */
public final class FakeSkins {
    /** Lowercased username to resolved profile. An entry is always present once a fetch has finished, even when it came
     *  back empty, so a name is never fetched twice. */
    private static final Map<String, GameProfile> CACHE = new ConcurrentHashMap<>();

    /**
     * Lowercased names whose fetch is in flight. A key leaves this set only after its CACHE entry
     * is written.
     */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

    private FakeSkins() {}

    /** Return the cached profile for {@code username}, or {@code null} when it has not been fetched yet. */
    public static GameProfile cached(String username) {
        return CACHE.get(username.toLowerCase(Locale.ROOT));
    }

    /**
     * Resolve {@code username} asynchronously and cache the result.
     *
     * Does nothing when the name is already cached or a fetch for it is in flight. Otherwise the fetch runs off the server thread,
     * its result is cached, and {@code onReady} is scheduled on the server thread only when a skinned profile was found.
     */
    public static void request(MinecraftServer server, String username, Runnable onReady) {
        String key = username.toLowerCase(Locale.ROOT);
        // PENDING.add is the atomic claim. When two calls race for one name, only the one that
        // adds the key starts a fetch.
        if (CACHE.containsKey(key) || !PENDING.add(key)) {
            return;
        }
        class_156.method_18349().execute(() -> {
            // The lookup gets the name as typed. Only the cache key is lowercased.
            GameProfile profile = lookUp(server, username);
            // A failed lookup still caches a random-UUID profile, so the name is never fetched
            // again and onReady never runs for it.
            CACHE.put(key, profile == null ? new GameProfile(UUID.randomUUID(), username) : profile);
            // This runs after the put, so a request arriving in between sees the CACHE entry
            // instead of finding neither and fetching again.
            PENDING.remove(key);
            if (profile != null) {
                server.execute(onReady);
            }
        });
    }

    /** Perform the off-server-thread lookup, returning the skinned profile or null when there's no account or Mojang
     *  returns nothing.
     */
    private static GameProfile lookUp(MinecraftServer server, String username) {
        try {
            // resolve the name through the user cache, which is absent on some servers
            Optional<GameProfile> known = server.method_3793() == null
                    ? Optional.empty()
                    : server.method_3793().method_14515(username);
            if (known.isEmpty()) {
                OriginsPowerfulPowers.LOGGER.warn("[fake entity] no account named {}, so no skin", username);
                return null;
            }
            GameProfile filled = server.method_3844().fillProfileProperties(known.get(), true);
            if (filled == null || filled.getProperties().get("textures").isEmpty()) {
                OriginsPowerfulPowers.LOGGER.warn("[fake entity] found {} but Mojang returned no skin for it", username);
                return null;
            }
            return filled;
        } catch (RuntimeException e) {
            OriginsPowerfulPowers.LOGGER.warn("[fake entity] couldn't look up the skin for {}: {}", username, e.toString());
            return null;
        }
    }

    /** Replace the {@code textures} properties of {@code target} with those of {@code source}. */
    public static void applySkin(GameProfile target, GameProfile source) {
        // The old textures are cleared first, so target ends with exactly the source's textures. A
        // source without any leaves target with none.
        target.getProperties().removeAll("textures");
        for (Property property : source.getProperties().get("textures")) {
            target.getProperties().put("textures", property);
        }
    }
}
