/*
 * Moves a per-entity depth one third of the way toward 1.0 on each tick call while method_18276
 * returns true, and toward 0.0 otherwise.
 */
package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

/**
 * Smooths a binary "crouching or not" into a gradual 0.0-1.0 depth over 3 ticks.
 */
public final class CrouchDepthTracker {

    private static final float STEP = 1.0F / 3.0F;
    private static final Map<UUID, Float> DEPTH = new ConcurrentHashMap<>();

    private CrouchDepthTracker() {}

    public static void tick(class_1309 entity) {
        // Untracked entities start at 0.0, so the first tick while method_18276 is true yields one
        // third.
        float current = DEPTH.getOrDefault(entity.method_5667(), 0.0F);
        float target = entity.method_18276() ? 1.0F : 0.0F;
        if (current < target) {
            // The clamp keeps float rounding on the third step from pushing the depth past 1.0.
            current = Math.min(target, current + STEP);
        } else if (current > target) {
            current = Math.max(target, current - STEP);
        }
        DEPTH.put(entity.method_5667(), current);
    }

    public static float get(class_1309 entity) {
        return DEPTH.getOrDefault(entity.method_5667(), 0.0F);
    }

    public static void forget(UUID uuid) {
        DEPTH.remove(uuid);
    }
}
