package net.talsara.tracking;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

/**
 * Per-entity rolling damage history, windowed by ticks.
 */
public final class DamageHistoryTracker {

    /** Entries older than this are discarded on record to bound memory. */
    private static final int MAX_WINDOW_TICKS = 600;

    /** Per entity: {gameTime, float bits of the amount, blocked flag} triples, oldest first. */
    private static final Map<UUID, Deque<long[]>> HISTORY = new ConcurrentHashMap<>();

    private DamageHistoryTracker() {}

    public static void record(class_1309 entity, float amount, boolean blocked, long gameTime) {
        Deque<long[]> deque = HISTORY.computeIfAbsent(entity.method_5667(), uuid -> new ArrayDeque<>());
        // The map is concurrent but ArrayDeque is not, so each deque is locked for its own reads
        // and writes.
        synchronized (deque) {
            // The amount is kept as raw float bits in a long; sumWithin turns it back with
            // intBitsToFloat.
            deque.addLast(new long[]{gameTime, Float.floatToIntBits(amount), blocked ? 1L : 0L});
            long[] oldest;
            // Pruning happens only here. At time 1000, entries before tick 400 are dropped, and
            // one at 400 is kept since 600 is not above the limit.
            while ((oldest = deque.peekFirst()) != null && gameTime - oldest[0] > MAX_WINDOW_TICKS) {
                deque.pollFirst();
            }
        }
    }

    /**
     * @param windowTicks    ticks to look back
     * @param currentGameTime  current server game time
     * @param blockedTotal   true to sum only entries recorded as blocked, false to sum only the others
     * @return total damage of the requested category recorded within the window
     */
    public static float sumWithin(class_1309 entity, int windowTicks, long currentGameTime, boolean blockedTotal) {
        Deque<long[]> deque = HISTORY.get(entity.method_5667());
        if (deque == null) {
            return 0.0F;
        }
        float sum = 0.0F;
        synchronized (deque) {
            for (long[] entry : deque) {
                // The window is inclusive: windowTicks 20 at time 100 counts entries from 80 on.
                // Windows over 600 see only what pruning left.
                if (currentGameTime - entry[0] <= windowTicks && (entry[2] == 1L) == blockedTotal) {
                    sum += Float.intBitsToFloat((int) entry[1]);
                }
            }
        }
        return sum;
    }

    public static void forget(UUID uuid) {
        HISTORY.remove(uuid);
    }
}
