/*
 * Stores one reach value per attacker UUID in a concurrent map: record overwrites the entry, get
 * reads it back and forget drops it.
 */
package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;

/**
 * Remembers the reach of the last recorded attack, keyed by attacker UUID.
 */
public final class AttackReachTracker {

    private static final Map<UUID, Double> LAST_REACH = new ConcurrentHashMap<>();

    private AttackReachTracker() {}

    public static void record(class_1297 attacker, double reach) {
        LAST_REACH.put(attacker.method_5667(), reach);
    }

    public static double get(class_1297 attacker) {
        // An attacker with no recorded reach, or one already forgotten, reads as 0.0.
        return LAST_REACH.getOrDefault(attacker.method_5667(), 0.0D);
    }

    public static void forget(UUID attacker) {
        LAST_REACH.remove(attacker);
    }
}
