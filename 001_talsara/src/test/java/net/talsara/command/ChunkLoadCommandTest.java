/*
 * Exercises the tma chunkload command on a TestServer, reading the overworld chunk manager's
 * ticket count to see what start, stop and duration expiry hold. The same tests check option
 * parsing on branches under the shared tma root, including fakeentity and fakeblock. t.console()
 * returns the lines written since its previous call, so each comparison covers only the commands
 * run since the last one.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_3218;
import net.talsara.tracking.FakeEntityTracker;

import org.junit.jupiter.api.Test;

class ChunkLoadCommandTest {

    /** Start holds (2r+1)² chunk tickets around the target until stopped or until its duration runs out. */
    @Test
    void tmaChunkload() {
        // TestServer is closed by try-with-resources, so the server stops even when an assertion
        // fails.
        try (TestServer t = new TestServer()) {
            t.join("Alex");
            class_3218.ChunkManager chunks = t.server.method_30002().method_14178();
            // Radius 1 gives 2·1+1 = 3 chunks a side, 3×3 = 9 tickets; the result is the number of
            // entities targeted.
            assertEquals(1, t.run("tma chunkload start Alex radius 1"));
            assertEquals(9, chunks.ticketCount());
            assertEquals(1, t.run("tma chunkload list"));
            assertEquals(1, t.run("tma chunkload stop Alex"));
            assertEquals(0, chunks.ticketCount());
            // A second stop finds no loader on Alex and returns 0.
            assertEquals(0, t.run("tma chunkload stop Alex"));

            // Radius 2 gives 5×5 = 25 tickets, and three ticks later the duration has run out and
            // all of them are released.
            assertEquals(1, t.run("tma chunkload start Alex duration 3 radius 2"));
            assertEquals(25, chunks.ticketCount());
            t.server.tick(3);
            assertEquals(0, chunks.ticketCount());
            assertEquals(0, t.run("tma chunkload list"));
            assertEquals(List.of("Loading 3x3 chunks around Alex until stopped",
                    "Alex: 9 chunks around chunk 0, 0 in minecraft:overworld (action r1)",
                    "Stopped chunk loading on 1 entity", "Stopped chunk loading on 0 entities",
                    "Loading 5x5 chunks around Alex for 3 ticks", "No entities are loading chunks"), t.console());
        }
    }

    /**
     * Optional flags parse in any order, each at most once, beside the other branches of the shared tma root;
     * a value out of range or a repeated flag is refused while parsing.
     */
    @Test
    void commandOptionsInAnyOrderOnceEach() {
        try (TestServer t = new TestServer()) {
            t.join("Alex");
            t.join("Bob");
            assertEquals(1, t.run("/tma chunkload start Alex duration 40 radius 2"));
            assertEquals(1, t.run("tma chunkload start @a[name=Alex] radius 2 duration 40"));
            // Spawn returns the fake entity's id, so both flag orders echo the id that was chosen,
            // 7 and 8.
            assertEquals(7, t.run("tma fakeentity spawn Alex minecraft:pig 0 64 0 20 id 7 viewers Bob behavior passive"));
            assertEquals(8, t.run("tma fakeentity spawn Alex minecraft:pig 0 64 0 20 viewers Bob behavior hostile id 8"));
            assertEquals(2, FakeEntityTracker.ids().size());
            // Clearing an empty spot returns 0 yet still parses, which shows the fakeblock branch
            // still works beside the others.
            assertEquals(0, t.run("tma fakeblock clear 1 2 3"));
            assertEquals(List.of("Loading 5x5 chunks around Alex for 40 ticks", "Loading 5x5 chunks around Alex for 40 ticks",
                    "Spawned fake entity 7: a passive minecraft:pig for 20 ticks",
                    "Spawned fake entity 8: a hostile minecraft:pig for 20 ticks", "No fake block at 1, 2, 3"), t.console());

            // Each refusal returns 0: -1 breaks the minimum of 0, a second radius is a parse
            // error, and an unknown behavior is reported with the allowed names.
            assertEquals(0, t.run("tma chunkload start Alex radius -1"));
            assertEquals(0, t.run("tma chunkload start Alex radius 1 radius 2"));
            assertEquals(0, t.run("tma fakeentity spawn Alex minecraft:pig 0 64 0 20 id 9 behavior calm"));
            assertEquals(List.of("Integer must not be less than 0, found -1", "...ex radius -1<--[HERE]",
                    "Incorrect argument for command", "... radius 1 radius 2<--[HERE]",
                    "Unknown behavior calm: use hostile, neutral, passive or stationary"), t.console());
        }
    }
}
