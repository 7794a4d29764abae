/*
 * Finds the entity that a ray from start to end reaches first, with each candidate's box grown by
 * an extra radius. The radius is configured per call. addField adds the optional field to a
 * factory's data, begin copies the parsed value into a per-thread slot, and radius reads that
 * value back so it can be passed to hit.
 */
package net.talsara.power;

import io.github.apace100.apoli.power.factory.Factory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3545;
import net.minecraft.class_3966;

/**
 * Entity picking with widened hit boxes. The pick radius of the current call is kept in a
 * thread-local set by {@link #begin}.
 */
public final class WideRaycast {
    /** Extra reach in blocks; {@code 0} keeps stock behaviour. */
    public static final String FIELD = "radius";

    /**
     * The slot is per thread, so concurrent callers do not see each other's radius. A value stays
     * until the next begin on that thread, and a read before any begin gives 0.
     */
    private static final ThreadLocal<Double> RADIUS = ThreadLocal.withInitial(() -> 0.0D);

    private WideRaycast() {}

    /** Adds the optional {@code radius} field to a factory's data. */
    public static void addField(Factory factory) {
        factory.getSerializableData().add(FIELD, SerializableDataTypes.DOUBLE, 0.0D);
    }

    public static void begin(SerializableData.Instance data) {
        // Negative values are clamped, so a radius of -2 acts like 0 and leaves boxes at their
        // normal size.
        RADIUS.set(data.isPresent(FIELD) ? Math.max(0.0D, data.getDouble(FIELD)) : 0.0D);
    }

    public static double radius() {
        return RADIUS.get();
    }

    /** As {@code ProjectileUtil.raycast}, with every entity box grown by {@code radius}. */
    public static class_3966 hit(
            class_1297 source,
            class_243 start,
            class_243 end,
            Predicate<class_3545<class_1297, class_1297>> condition,
            double radius
    ) {
        class_243 delta = end.method_1020(start);
        // The search area covers the box moved along the whole ray and is widened by 1 + radius.
        // With radius 0.5 it grows by 1.5, so a candidate whose grown box only just reaches the
        // ray is still found.
        class_238 area = source.method_5829().method_18804(delta).method_1014(1.0D + radius);

        class_1297 bestEntity = null;
        class_243 bestPos = null;
        double bestDist = Double.MAX_VALUE;

        // Candidates for which method_7325 is true are dropped, and a null condition accepts every
        // other candidate.
        for (class_1297 candidate : source.method_37908().method_8333(source, area,
                c -> !c.method_7325() && (condition == null || condition.test(new class_3545<>(source, c))))) {
            class_238 box = candidate.method_5829().method_1014(candidate.method_5871() + radius);
            // A start point already inside a grown box counts as distance 0. Only the first such
            // candidate is kept, because later ones cannot beat 0.
            if (box.method_1006(start)) {
                if (bestDist > 0.0D) {
                    bestEntity = candidate;
                    bestPos = start;
                    bestDist = 0.0D;
                }
                continue;
            }
            Optional<class_243> clip = box.method_992(start, end);
            if (clip.isPresent()) {
                double distance = start.method_1025(clip.get());
                // Strict less-than keeps the earlier candidate when two distances tie.
                if (distance < bestDist) {
                    bestEntity = candidate;
                    bestPos = clip.get();
                    bestDist = distance;
                }
            }
        }

        // Null means the ray met no candidate's grown box.
        return bestEntity == null ? null : new class_3966(bestEntity, bestPos);
    }
}
