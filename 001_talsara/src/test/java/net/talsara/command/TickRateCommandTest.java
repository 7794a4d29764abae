/*
 * Checks the per-entity tick rate command by spawning a zombie and counting how many of its own
 * ticks run during a span of server ticks. The first test covers a timed rate, freeze, unfreeze, a
 * lasting rate and reset, with query results. The second only compares console lines, since no
 * server tick runs between its commands.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

class TickRateCommandTest {

    private static class_1297 zombie(TestServer t) {
        class_3218 world = t.server.method_30002();
        class_1297 zombie = class_1299.field_6071.method_5883(world);
        world.method_8649(zombie);
        return zombie;
    }

    /** The ticks the entity ran during the next n server ticks. */
    private static int ran(TestServer t, class_1297 entity, int n) {
        // The entity's tick counter is read before and after, so the difference is how many entity
        // ticks ran.
        int before = entity.field_6012;
        t.server.tick(n);
        return entity.field_6012 - before;
    }

    /** A rate or freeze set by command changes how often the entity ticks, for a duration or until reset; query reports it. */
    @Test
    void tmaTickrate() {
        try (TestServer t = new TestServer()) {
            class_1297 zombie = zombie(t);
            assertEquals(1, t.run("tma tickrate @e[type=minecraft:zombie] rate 10 duration 4"));
            // Query returns the current rate, 10.
            assertEquals(10, t.run("tma tickrate @e query"));
            // At rate 10 against the normal 20, 4 server ticks give 4 × 10 / 20 = 2 entity ticks.
            assertEquals(2, ran(t, zombie, 4));
            // The 4-tick duration has run out, so the next 4 server ticks give the normal 4.
            assertEquals(4, ran(t, zombie, 4));
            assertEquals(20, t.run("tma tickrate @e query"));
            assertEquals(1, t.run("tma tickrate @e freeze"));
            assertEquals(0, ran(t, zombie, 3));
            // Query returns 0 while frozen even though the reported rate is still 20.
            assertEquals(0, t.run("tma tickrate @e query"));
            assertEquals(1, t.run("tma tickrate @e unfreeze"));
            assertEquals(1, t.run("tma tickrate @e rate 40"));
            // Rate 40 runs two entity ticks per server tick: 3 × 40 / 20 = 6.
            assertEquals(6, ran(t, zombie, 3));
            assertEquals(1, t.run("tma tickrate @e reset"));
            assertEquals(3, ran(t, zombie, 3));
            assertEquals(List.of("Set the tick rate of 1 entity to 10 for 4 ticks", "zombie: rate 10, ends in 4 ticks",
                    "zombie ticks normally (20)", "Froze 1 entity", "zombie: rate 20, frozen", "Unfroze 1 entity",
                    "Set the tick rate of 1 entity to 40", "Reset the tick rate of 1 entity"), t.console());
        }
    }

    /** The step, sprint and freeze branches report what they did (freezing cancels a sprint, unfreezing drops steps); sprint 0 is refused. */
    @Test
    void stepSprintAndFreeze() {
        try (TestServer t = new TestServer()) {
            zombie(t);
            t.console();
            for (String action : List.of("freeze", "step 5", "sprint 2", "query", "freeze", "query", "step 5", "unfreeze", "query", "sprint 0")) {
                t.run("tma tickrate @e " + action);
            }
            // The query after the second freeze no longer mentions the sprint, and the one after
            // unfreeze shows no pending steps; sprint 0 is rejected by the argument parser.
            assertEquals(List.of("Froze 1 entity", "Stepping 1 entity by 5 ticks", "Sprinting 1 entity for 2 ticks",
                    "zombie: rate 20, frozen, sprinting 2 ticks", "Froze 1 entity", "zombie: rate 20, frozen",
                    "Stepping 1 entity by 5 ticks", "Unfroze 1 entity", "zombie ticks normally (20)",
                    "Integer must not be less than 1, found 0", "...@e sprint 0<--[HERE]"), t.console());
        }
    }
}
