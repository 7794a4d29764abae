package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;

/**
 * Per-player time since the food level last rose.
 *
 * <p>The tracker watches food level deltas each tick and stamps the current game time whenever the food level rises. When
 * queried it just subtracts.
 */
public final class MealTracker {
    private static final Map<UUID, Integer> LAST_FOOD_LEVEL = new ConcurrentHashMap<>();

    private static final Map<UUID, Long> LAST_MEAL_TIME = new ConcurrentHashMap<>();

    private MealTracker() {}

    /**
     * Detects food-level increases and stamps {@code gameTime} as the most recent meal.
     */
    public static void tick(class_1657 player, long gameTime) {
        UUID id = player.method_5667();
        int current = player.method_7344().method_7586();
        // On a player's first tick, previous equals current, so joining with food already present
        // does not count as a meal.
        int previous = LAST_FOOD_LEVEL.getOrDefault(id, current);
        if (current > previous) {
            LAST_MEAL_TIME.put(id, gameTime);
        }
        // Stored after the comparison, so the next tick compares against this one.
        LAST_FOOD_LEVEL.put(id, current);
    }

    /** Ticks since the last food-level increase, or {@link Long#MAX_VALUE} when the player has no entry yet. */
    public static long ticksSinceLastMeal(class_1657 player, long gameTime) {
        Long t = LAST_MEAL_TIME.get(player.method_5667());
        // Example: a meal stamped at 1000 with gameTime 1600 gives 600.
        return t == null ? Long.MAX_VALUE : gameTime - t;
    }

    public static void forget(UUID uuid) {
        LAST_FOOD_LEVEL.remove(uuid);
        LAST_MEAL_TIME.remove(uuid);
    }
}
