package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;

/**
 * UUID-keyed store of how hard the last knockback against each entity was.
 */
public final class KnockbackTracker {
    private static final Map<UUID, Double> LAST_STRENGTH = new ConcurrentHashMap<>();

    private KnockbackTracker() {}

    /**
     * Overwrites any earlier value, so only the latest strength is kept until forget removes it.
     */
    public static void record(class_1297 entity, double strength) {
        LAST_STRENGTH.put(entity.method_5667(), strength);
    }

    /** Last recorded knockback strength. Defaults to 0 if nothing has been recorded for the entity. */
    public static double get(class_1297 entity) {
        // An entity never recorded and one recorded with 0 read the same.
        return LAST_STRENGTH.getOrDefault(entity.method_5667(), 0.0);
    }

    public static void forget(UUID uuid) {
        LAST_STRENGTH.remove(uuid);
    }
}
