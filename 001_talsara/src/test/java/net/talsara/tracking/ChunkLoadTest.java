/*
 * Checks how load_chunks, stop_loading_chunks and the chunk_loader powers keep chunks loaded.
 * Results are read from method_8393 on the world and from ChunkLoadTracker.describeAll, which
 * lists each holder with its chunk count, center chunk, dimension and sources with their radii.
 * Each test spawns a zombie far from the player with zombieAt and drives it through actions,
 * commands and ticks.
 */
package net.talsara.tracking;

import static net.talsara.Json.action;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import org.junit.jupiter.api.Test;

class ChunkLoadTest {
    /**
     * Spawns a zombie at height 64 at the given x and z in the given world and returns it.
     */
    static class_1308 zombieAt(class_3218 world, double x, double z) {
        class_1308 zombie = class_1299.field_6071.method_5883(world);
        zombie.method_5814(x, 64, z);
        world.method_8649(zombie);
        return zombie;
    }

    /** load_chunks keeps the 3x3 chunks around a far zombie loaded until stop_loading_chunks; chunk_loader 5x5 around its holder. */
    @Test
    void chunkLoading() {
        MinecraftServer server = Json.start();
        class_3218 world = server.method_30002();
        class_3222 alex = server.createPlayer("Alex");
        try {
            // At x 1000 the zombie stands in chunk 62 (1000 / 16 = 62.5, rounded down), so chunk
            // 63,1 lies inside its 3×3 area but starts unloaded.
            class_1308 zombie = zombieAt(world, 1000, 0);
            assertFalse(world.method_8393(63, 1));
            action("{'type': 'too-many-attributes:load_chunks'}").accept(zombie);
            assertEquals(List.of("zombie: 9 chunks around chunk 62, 0 in minecraft:overworld (action r1)"),
                    ChunkLoadTracker.describeAll());
            assertTrue(world.method_8393(63, 1));
            action("{'type': 'too-many-attributes:stop_loading_chunks'}").accept(zombie);
            assertFalse(world.method_8393(63, 1));
            // A 5-tick load followed by an untimed one still holds the chunk after 10 ticks, so
            // the end of the timed request does not release the untimed one.
            action("{'type': 'too-many-attributes:load_chunks', 'duration': 5}").accept(zombie);
            action("{'type': 'too-many-attributes:load_chunks'}").accept(zombie);
            server.tick(10);
            assertTrue(world.method_8393(63, 1));
            action("{'type': 'too-many-attributes:stop_loading_chunks'}").accept(zombie);

            // The power gives radius 2 around the holder, so 5 × 5 = 25 chunks around chunk 0,0;
            // revoking it empties the list.
            assertEquals(1, server.runCommand("power grant Alex act:chunk_loader"));
            server.tick();
            assertEquals(List.of("Alex: 25 chunks around chunk 0, 0 in minecraft:overworld (power act:chunk_loader r2)"),
                    ChunkLoadTracker.describeAll());
            assertEquals(1, server.runCommand("power revoke Alex act:chunk_loader"));
            assertEquals(List.of(), ChunkLoadTracker.describeAll());
        } finally {
            server.stop();
        }
    }

    /**
     * A negative radius holds the entity's own chunk; the largest radius among its sources decides and the tickets follow
     * it into another chunk; a holder that dies lets go; a chunk_loader whose condition fails lets go.
     */
    @Test
    void chunkLoadSourcesFollowAndRelease() {
        MinecraftServer server = Json.start();
        class_3218 world = server.method_30002();
        class_3222 alex = server.createPlayer("Alex");
        try {
            class_1308 zombie = zombieAt(world, 1000, 0);
            // A radius of -3 is held as r0, the zombie's own chunk only.
            action("{'type': 'too-many-attributes:load_chunks', 'radius': -3}").accept(zombie);
            assertEquals(List.of("zombie: 1 chunks around chunk 62, 0 in minecraft:overworld (action r0)"),
                    ChunkLoadTracker.describeAll());
            // The command names the zombie by its method_5667 value; with sources at r0 and r2 the
            // larger radius decides, giving 25 chunks.
            assertEquals(1, server.runCommand("power grant " + zombie.method_5667() + " act:chunk_loader"));
            server.tick();
            assertEquals(List.of("zombie: 25 chunks around chunk 62, 0 in minecraft:overworld"
                    + " (action r0, power act:chunk_loader r2)"), ChunkLoadTracker.describeAll());
            // At x 1100 the center moves to chunk 68 (1100 / 16 = 68.75), so chunk 62 falls
            // outside 66 to 70 and unloads.
            zombie.method_5814(1100, 64, 0);
            server.tick();
            assertTrue(ChunkLoadTracker.describeAll().get(0).startsWith("zombie: 25 chunks around chunk 68, 0 "));
            assertFalse(world.method_8393(62, 0));
            // After 100 generic damage and a tick, the zombie's entry is gone from describeAll.
            zombie.method_5643(new class_1282("generic"), 100);
            server.tick();
            assertEquals(List.of(), ChunkLoadTracker.describeAll());

            // chunk_loader_asleep holds 9 chunks at r1 while alex sleeps, and releases them a tick
            // after he wakes.
            assertEquals(1, server.runCommand("power grant Alex act:chunk_loader_asleep"));
            alex.setSleeping(true);
            server.tick();
            assertEquals(List.of("Alex: 9 chunks around chunk 0, 0 in minecraft:overworld (power act:chunk_loader_asleep r1)"),
                    ChunkLoadTracker.describeAll());
            alex.setSleeping(false);
            server.tick();
            assertEquals(List.of(), ChunkLoadTracker.describeAll());
        } finally {
            server.stop();
        }
    }
}
