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
 * Expire players that have not joined recently enough, through the {@code oppPlayerExpiryDays} gamerule.
 *
 * A player unseen for longer than the limit is dropped from every tracker through the listeners fired below. A limit
 * of zero turns the whole thing off and keeps every player forever.
 */
public final class PlayerExpiry {
    /** Days of absence before a player is forgotten. Zero keeps everyone. */
    public static final class_1928.class_4313<class_1928.class_4312> EXPIRY_DAYS = GameRuleRegistry.register("oppPlayerExpiryDays",
            class_1928.class_5198.field_24094, GameRuleFactory.createIntRule(30, 0));
    /**
     * The saved map is fetched by this name, so changing it starts from an empty map.
     */
    private static final String DATA_NAME = "origins-powerful-powers_players";
    /** One minute of ticks. */
    private static final int SWEEP_TICKS = 1200;
    /**
     * 24 * 60 * 60 * 1000 milliseconds.
     */
    private static final long DAY_MILLIS = 86_400_000L;
    /**
     * Listeners run in registration order, each once for every expired player.
     */
    private static final List<BiConsumer<MinecraftServer, UUID>> LISTENERS = new ArrayList<>();

    private PlayerExpiry() {}

    /** Run {@code listener} with each player about to be forgotten, so its state about them gets cleared. */
    public static void onExpired(BiConsumer<MinecraftServer, UUID> listener) {
        LISTENERS.add(listener);
    }

    public static void register() {
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Stamped on leaving. Together with the join handler below, this means lastSeen holds
            // only players who are offline.
            data(server).lastSeen.put(handler.field_14140.method_5667(), System.currentTimeMillis());
            data(server).method_80();
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // an online player is never expired, so its stamp is dropped until it leaves again
            if (data(server).lastSeen.remove(handler.field_14140.method_5667()) != null) {
                data(server).method_80();
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Sweeps once every 1200 ticks, which is one minute at 20 ticks per second.
            if (server.method_3780() % SWEEP_TICKS == 0) {
                sweep(server);
            }
        });
    }

    private static void sweep(MinecraftServer server) {
        int days = server.method_3767().method_8356(EXPIRY_DAYS);
        if (days <= 0) {
            return;
        }
        // Uses long arithmetic, since 30 days is 2,592,000,000 ms, past the int range.
        long cutoff = System.currentTimeMillis() - days * DAY_MILLIS;
        Data data = data(server);
        List<UUID> expired = new ArrayList<>();
        Iterator<Map.Entry<UUID, Long>> it = data.lastSeen.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            // players who are online right now are skipped whatever their stamp says
            if (entry.getValue() < cutoff && server.method_3760().method_14602(entry.getKey()) == null) {
                expired.add(entry.getKey());
                // Removed through the iterator, because removing from lastSeen while iterating it
                // would throw ConcurrentModificationException.
                it.remove();
            }
        }
        if (expired.isEmpty()) {
            return;
        }
        // The map is updated before any listener runs, so a listener never sees the expired player
        // still in lastSeen.
        data.method_80();
        for (UUID uuid : expired) {
            for (BiConsumer<MinecraftServer, UUID> listener : LISTENERS) {
                listener.accept(server, uuid);
            }
        }
    }

    private static Data data(MinecraftServer server) {
        return server.method_30002().method_17983()
                .method_17924(Data::load, Data::new, DATA_NAME);
    }

    private static final class Data extends class_18 {
        final Map<UUID, Long> lastSeen = new HashMap<>();

        static Data load(class_2487 tag) {
            Data data = new Data();
            class_2487 seen = tag.method_10562("last_seen");
            for (String key : seen.method_10541()) {
                try {
                    data.lastSeen.put(UUID.fromString(key), seen.method_10537(key));
                } catch (IllegalArgumentException ignored) {
                    // a key that is not a uuid is skipped instead of losing the whole map
                }
            }
            return data;
        }

        @Override
        public class_2487 method_75(class_2487 tag) {
            class_2487 seen = new class_2487();
            // Keys are written as UUID strings, the form load parses back.
            lastSeen.forEach((uuid, millis) -> seen.method_10544(uuid.toString(), millis));
            tag.method_10566("last_seen", seen);
            return tag;
        }
    }
}
