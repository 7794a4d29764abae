package net.talsara.tracking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Drives a crack overlay on blocks without a real player digging them.
 *
 * <p>Vanilla shows a block's break animation per breaker id: send a stage 0-9 under an id, and
 * sending -1 under the same id removes it. This tracker uses its own ids, allocated downward
 * from -2, and re-sends the current stage periodically so the overlay stays visible.</p>
 */
public final class BlockCrackTracker {

    /** Allocated downward from -2 so they stay apart from the ids real breakers use. */
    private static int nextBreakerId = -2;

    /** What happens once a crack has run its full duration. */
    public enum OnFinish { CLEAR, HOLD, BREAK }

    /** Ticks after which an unchanged stage is sent again. */
    private static final int RESEND_TICKS = 200;

    private BlockCrackTracker() {}

    private record Key(class_5321<class_1937> level, long pos) {}

    private static final class Crack {
        final int breakerId;
        final class_2338 pos;
        /** The state the crack was started on; a crack on anything else is stale. */
        final class_2680 state;
        final long startTick;
        /** Ticks until the crack finishes; always positive. */
        final int duration;
        final OnFinish onFinish;
        final boolean dropItems;
        /**
         * -1 until the first send; start sends stage 0 straight away.
         */
        int sentStage = -1;
        long sentTick;
        Crack(int breakerId, class_2338 pos, class_2680 state, long startTick, int duration,
              OnFinish onFinish, boolean dropItems) {
            this.breakerId = breakerId;
            this.pos = pos;
            this.state = state;
            this.startTick = startTick;
            this.duration = duration;
            this.onFinish = onFinish;
            this.dropItems = dropItems;
        }
    }

    private static final Map<Key, Crack> CRACKS = new HashMap<>();

    /**
     * Show the block at {@code pos} cracking. Does nothing for air or if a crack already shows
     * there.
     */
    public static void start(class_3218 level, class_2338 pos, int duration, OnFinish onFinish,
                             boolean dropItems) {
        class_2680 state = level.method_8320(pos);
        if (state.method_26215()) return;
        // The key holds the level as well as the packed position, so the same coordinates in
        // different levels are tracked apart.
        Key key = new Key(level.method_27983(), pos.method_10063());
        // One crack per block. A second start keeps the first crack's id, timing and finish
        // action.
        if (CRACKS.containsKey(key)) return;

        int breakerId = nextBreakerId;
        // Wraps back to -2 at Integer.MIN_VALUE. Decrementing past it would overflow to a positive
        // id.
        nextBreakerId = nextBreakerId == Integer.MIN_VALUE ? -2 : nextBreakerId - 1;
        Crack crack = new Crack(breakerId, pos.method_10062(), state, level.method_8510(),
                Math.max(1, duration), onFinish, dropItems);
        CRACKS.put(key, crack);
        send(level, crack, 0);
    }

    /** Clear the crack at {@code pos}. No-op if there is none. */
    public static void stop(class_3218 level, class_2338 pos) {
        Crack crack = CRACKS.remove(new Key(level.method_27983(), pos.method_10063()));
        if (crack != null) {
            level.method_8517(crack.breakerId, crack.pos, -1);
        }
    }

    /** Advance every crack's stage and resend it periodically. */
    public static void tick(MinecraftServer server) {
        for (Iterator<Map.Entry<Key, Crack>> it = CRACKS.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Key, Crack> entry = it.next();
            Crack crack = entry.getValue();
            class_3218 level = server.method_3847(entry.getKey().level());
            // Dropped without sending -1 when the level is gone or the position check fails.
            if (level == null || !level.method_8477(crack.pos)) {
                it.remove();
                continue;
            }
            // Compared by reference against the starting state. Any other state clears the overlay
            // and ends the crack.
            if (level.method_8320(crack.pos) != crack.state) {
                level.method_8517(crack.breakerId, crack.pos, -1);
                it.remove();
                continue;
            }

            long elapsed = level.method_8510() - crack.startTick;
            if (elapsed < crack.duration) {
                // The stage grows linearly over the duration, capped at 9. With duration 40 and
                // elapsed 20, the stage is 20 * 10 / 40 = 5.
                int stage = (int) Math.min(9, elapsed * 10 / crack.duration);
                // Sends only on a stage change or once RESEND_TICKS have passed since the last
                // send. This keeps the overlay alive without a packet every tick.
                if (stage != crack.sentStage || level.method_8510() - crack.sentTick >= RESEND_TICKS) {
                    send(level, crack, stage);
                }
                continue;
            }
            switch (crack.onFinish) {
                case CLEAR -> {
                    level.method_8517(crack.breakerId, crack.pos, -1);
                    it.remove();
                }
                case HOLD -> {
                    // HOLD never removes the entry. The overlay stays at stage 9 until stop, clear
                    // or a state change ends it.
                    if (crack.sentStage != 9 || level.method_8510() - crack.sentTick >= RESEND_TICKS) {
                        send(level, crack, 9);
                    }
                }
                case BREAK -> {
                    // The overlay is cleared and the entry removed before the block is broken.
                    level.method_8517(crack.breakerId, crack.pos, -1);
                    it.remove();
                    level.method_22352(crack.pos, crack.dropItems);
                }
            }
        }
    }

    /** Forgets every crack without notifying clients. */
    public static void clear() {
        // Leaves any overlays shown on clients and does not reset nextBreakerId.
        CRACKS.clear();
    }

    /**
     * Records the stage and tick so that tick can decide when a resend is due.
     */
    private static void send(class_3218 level, Crack crack, int stage) {
        level.method_8517(crack.breakerId, crack.pos, stage);
        crack.sentStage = stage;
        crack.sentTick = level.method_8510();
    }
}
