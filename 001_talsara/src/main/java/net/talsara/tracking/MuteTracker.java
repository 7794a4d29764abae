/*
 * Keeps a concurrent set of muted entity UUIDs: mute and unmute add or drop an entity's UUID,
 * isMuted checks by UUID, and forget removes a bare UUID with the same effect as unmute.
 */
package net.talsara.tracking;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;

/**
 * UUID set of entities that are currently muted.
 */
public final class MuteTracker {
    private static final Set<UUID> MUTED = ConcurrentHashMap.newKeySet();

    private MuteTracker() {}

    public static void mute(class_1297 entity) {
        MUTED.add(entity.method_5667());
    }

    public static void unmute(class_1297 entity) {
        MUTED.remove(entity.method_5667());
    }

    public static boolean isMuted(UUID uuid) {
        return MUTED.contains(uuid);
    }

    public static void forget(UUID uuid) {
        MUTED.remove(uuid);
    }
}
