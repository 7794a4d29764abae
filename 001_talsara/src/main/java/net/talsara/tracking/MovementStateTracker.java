package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;

/**
 * Per-player, per-UUID in-air and sprint tick counters.
 *
 * <p>{@link #AIRBORNE_TICKS}[uuid] increments every tick the player is off the ground ({@link net.minecraft.class_1297#method_24828()} is
 * false) and resets the moment it is on the ground again. {@link #SPRINT_TICKS}[uuid] increments while the player is sprinting and resets
 * when it stops.
 */
public final class MovementStateTracker {
    private static final Map<UUID, Integer> AIRBORNE_TICKS = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> SPRINT_TICKS = new ConcurrentHashMap<>();

    private MovementStateTracker() {}

    public static void tick(class_1657 player) {
        UUID id = player.method_5667();
        // Resets to 0 on the ground. Otherwise it is one more than before, so the first tick in
        // the air reads 1.
        AIRBORNE_TICKS.put(id, player.method_24828() ? 0 : AIRBORNE_TICKS.getOrDefault(id, 0) + 1);
        // Reads 1 on the first sprinting tick and drops straight to 0 on the tick sprinting stops.
        SPRINT_TICKS.put(id, player.method_5624() ? SPRINT_TICKS.getOrDefault(id, 0) + 1 : 0);
    }

    public static int getAirborneTicks(class_1657 player) {
        return AIRBORNE_TICKS.getOrDefault(player.method_5667(), 0);
    }

    public static int getSprintTicks(class_1657 player) {
        return SPRINT_TICKS.getOrDefault(player.method_5667(), 0);
    }

    public static void forget(UUID uuid) {
        AIRBORNE_TICKS.remove(uuid);
        SPRINT_TICKS.remove(uuid);
    }
}
