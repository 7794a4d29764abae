package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_3545;

/**
 * Keeps track of active broadcasters, each with a listener filter and an expiry game time.
 *
 * The map is a ConcurrentHashMap so it can be read from other threads.
 */
public final class BroadcastTracker {

    private record Entry(Predicate<class_3545<class_1297, class_1297>> listenerFilter,
                         long expiryGameTime) {}

    private static final Map<UUID, Entry> ACTIVE = new ConcurrentHashMap<>();

    private BroadcastTracker() {}

    /**
     * @param listenerFilter       tests a pair of entities to decide which listeners the broadcast applies to
     * @param expiryGameTime       server game time at which the broadcast ends
     */
    public static void start(class_1297 broadcaster,
                             Predicate<class_3545<class_1297, class_1297>> listenerFilter,
                             long expiryGameTime) {
        // Starting again replaces the filter and expiry of a running broadcast.
        ACTIVE.put(broadcaster.method_5667(), new Entry(listenerFilter, expiryGameTime));
    }

    public static void stop(class_1297 broadcaster) {
        ACTIVE.remove(broadcaster.method_5667());
    }

    public static boolean isActive(UUID broadcaster) {
        // Does not check expiry. An expired entry still counts as active until prune removes it.
        return ACTIVE.containsKey(broadcaster);
    }

    /** Null if not currently broadcasting for the UUID given. */
    public static Predicate<class_3545<class_1297, class_1297>> getListenerFilter(UUID broadcaster) {
        Entry e = ACTIVE.get(broadcaster);
        return e == null ? null : e.listenerFilter();
    }

    /** Removes every broadcast whose expiry time has been reached. */
    public static void prune(long currentGameTime) {
        // Expiry is inclusive: an entry expiring at 100 is removed by prune(100).
        ACTIVE.values().removeIf(e -> currentGameTime >= e.expiryGameTime());
    }

    public static void forget(UUID broadcaster) {
        // Same effect as stop, but takes the UUID directly.
        ACTIVE.remove(broadcaster);
    }
}
