package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;

/** Per-entity vibration cooldowns, in ticks. */
public final class VibrationCooldownTracker {
    private static final Map<UUID, Integer> COOLDOWN =
            new ConcurrentHashMap<>();

    private VibrationCooldownTracker() {
    }

    public static void set(class_1297 entity, int ticks) {
        // Negative input is stored as 0, which the next tickDown removes.
        COOLDOWN.put(entity.method_5667(), Math.max(0, ticks));
    }

    public static int get(class_1297 entity) {
        // Absent entities read as 0, the same as an expired cooldown.
        return COOLDOWN.getOrDefault(entity.method_5667(), 0);
    }

    public static void tickDown() {
        // Decrement-then-drop so this map can't grow unbounded.
        COOLDOWN.replaceAll((id, ticks) -> Math.max(0, ticks - 1));
        COOLDOWN.values().removeIf(ticks -> ticks <= 0);
    }

    /** Drops an entity's vibration-cooldown entry — see {@link TrackerCleanup}. */
    public static void forget(UUID id) {
        COOLDOWN.remove(id);
    }
}
