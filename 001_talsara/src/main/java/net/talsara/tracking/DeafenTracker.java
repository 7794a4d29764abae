/*
 * Holds the UUIDs of deafened entities in a concurrent set: deafen adds a UUID, undeafen and
 * forget remove it, and isDeafened checks by UUID alone.
 */
package net.talsara.tracking;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;

/**
 * Tracks which entities are currently deafened, keyed by UUID.
 */
public final class DeafenTracker {

    private static final Set<UUID> DEAFENED = ConcurrentHashMap.newKeySet();

    private DeafenTracker() {}

    public static void deafen(class_1297 entity) {
        // Adding a UUID that is already present changes nothing, so a single undeafen clears any
        // number of deafen calls.
        DEAFENED.add(entity.method_5667());
    }

    public static void undeafen(class_1297 entity) {
        DEAFENED.remove(entity.method_5667());
    }

    public static boolean isDeafened(UUID uuid) {
        return DEAFENED.contains(uuid);
    }

    public static void forget(UUID uuid) {
        DEAFENED.remove(uuid);
    }
}
