package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1297;

/**
 * UUID-keyed store of the most recent damage event's amount and damage-type id per entity.
 */
public final class LastDamageTracker {
    /**
     * Amount and msgId are stored as one value, so both getters always describe the same hit.
     */
    private record Record(float amount, String msgId) {}

    private static final Map<UUID, Record> LAST = new ConcurrentHashMap<>();

    private LastDamageTracker() {}

    public static void record(class_1297 entity, class_1282 source, float amount) {
        // Each hit replaces the previous record, so nothing accumulates across hits.
        LAST.put(entity.method_5667(), new Record(amount, source.method_5525()));
    }

    /** Most recent damage amount applied to {@code entity}, or 0 when nothing has been recorded since the last forget. */
    public static float getAmount(class_1297 entity) {
        Record r = LAST.get(entity.method_5667());
        return r == null ? 0F : r.amount();
    }

    /** Damage msgId of the most recent hit, or "" when nothing has been recorded. */
    public static String getType(class_1297 entity) {
        Record r = LAST.get(entity.method_5667());
        return r == null ? "" : r.msgId();
    }

    /**
     * This is the only removal. Otherwise an entry persists however old the hit is.
     */
    public static void forget(UUID uuid) {
        LAST.remove(uuid);
    }
}
