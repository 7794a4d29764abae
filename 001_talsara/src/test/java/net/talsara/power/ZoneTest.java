/*
 * Checks the zone, play_block_crack and connected_blocks actions through the act:mark block
 * action, whose runs show up as positions in Json.MARKED, in order. Zone shapes run at 0,100,0
 * through the zone helper, which clears MARKED before running and copies it afterwards. Crack
 * stages are read from the BlockBreakingProgressPacket values sent to the player. MARKED is shared
 * across calls, so each check clears it first.
 */
package net.talsara.power;

import static net.talsara.Json.MARKED;
import static net.talsara.Json.runAt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import org.junit.jupiter.api.Test;

class ZoneTest {
    /**
     * Block action fragment inserted into each zone and connected_blocks JSON; its runs are what
     * MARKED collects.
     */
    static final String MARK = "'block_action': {'type': 'act:mark'}";

    /**
     * An entity zone (a radius-1 sphere, 19 blocks) runs its block action 5 per tick, nearest first; play_block_crack
     * cracks a block and breaks it when done; connected_blocks reaches the glass joined to the start.
     */
    @Test
    void zoneCrackAndConnectedBlocks() {
        MinecraftServer server = Json.start();
        class_3218 world = server.method_30002();
        class_3222 alex = server.createPlayer("Alex");
        try {
            // With per_tick 5 the first call marks 5 cells, starting with alex's own block; 3 more
            // ticks bring the total to 20 runs, covering all 19 distinct cells of the radius-1
            // sphere.
            Json.action("{'type': 'too-many-attributes:zone', 'shape': 'SPHERE', 'per_tick': 5, " + MARK + "}").accept(alex);
            assertEquals(5, MARKED.size());
            assertEquals(alex.method_24515(), MARKED.get(0));
            server.tick(3);
            assertEquals(19, Set.copyOf(MARKED).size());

            // Duration 10 with on_finish BREAK: the first packet sent has progress 0, and after 10
            // ticks the state at 2,63,0 passes method_26215.
            runAt(server, "{'type': 'too-many-attributes:play_block_crack', 'duration': 10, 'on_finish': 'BREAK'}", 2, 63, 0);
            assertEquals(0, alex.field_13987.getSentPackets(class_3218.BlockBreakingProgressPacket.class).get(0).progress());
            server.tick(10);
            assertTrue(world.method_8320(new class_2338(2, 63, 0)).method_26215());

            // Glass runs along x 0 to 2 at y 70, with more at 3,71,1 and 5,70,0. From 0,70,0 the
            // search marks x 1 and 2, then takes a diagonal step to 3,71,1. It never reaches
            // 5,70,0 across the gap at x 4, and the start block is not marked.
            for (int x = 0; x < 3; x++) world.setBlockState(new class_2338(x, 70, 0), Json.state("minecraft:glass"));
            world.setBlockState(new class_2338(3, 71, 1), Json.state("minecraft:glass"));
            world.setBlockState(new class_2338(5, 70, 0), Json.state("minecraft:glass"));
            MARKED.clear();
            runAt(server, "{'type': 'too-many-attributes:connected_blocks', " + MARK + "}", 0, 70, 0);
            assertEquals(List.of(new class_2338(1, 70, 0), new class_2338(2, 70, 0), new class_2338(3, 71, 1)), MARKED);
        } finally {
            server.stop();
        }
    }

    /**
     * Clears MARKED, runs a zone at 0,100,0 with the mark action and the given fields, and returns
     * a copy so later clears leave the result intact.
     */
    static List<class_2338> zone(MinecraftServer server, String fields) {
        MARKED.clear();
        runAt(server, "{'type': 'too-many-attributes:zone', " + MARK + ", " + fields + "}", 0, 100, 0);
        return List.copyOf(MARKED);
    }

    /** Box, sphere and cylinder cells and their edges, hollow shells, offset and rotation, the limit and the scan cap. */
    @Test
    void zoneShapes() {
        MinecraftServer server = Json.start();
        class_3218 world = server.method_30002();
        class_3222 alex = server.createPlayer("Alex");
        try {
            // Worked count: x from 0 to 1.9 covers 2 cells, y from 0 to 2.5 covers 3 and z from
            // -0.5 to 0 covers 2, so 2 × 3 × 2 = 12.
            assertEquals(12, zone(server, "'from': {'x': 1.9, 'y': 0, 'z': 0}, 'to': {'x': 0, 'y': 2.5, 'z': -0.5}").size());
            // radius 0 with radius_x 2.7 leaves a single row of 5 cells along x.
            assertEquals(5, zone(server, "'radius': 0, 'radius_x': 2.7").size());
            // Radius-1 sphere: the 27 cells of the 3×3×3 cube minus its 8 corners leave 19, so
            // offset (1,1,0) is in and (1,1,1) is out.
            List<class_2338> sphere = zone(server, "'shape': 'SPHERE'");
            assertEquals(19, sphere.size());
            assertTrue(sphere.contains(new class_2338(1, 101, 0)));
            assertFalse(sphere.contains(new class_2338(1, 101, 1)));
            // 42 is 21 cells per cross-section times height 2. The height runs toward +x from the
            // start, so x -1 is outside, and the offset (y 2, z 2) lies outside the radius.
            List<class_2338> cylinder = zone(server, "'shape': 'CYLINDER', 'axis': 'x', 'radius': 2, 'height': 2");
            assertEquals(42, cylinder.size());
            assertFalse(cylinder.contains(new class_2338(-1, 100, 0)));
            assertFalse(cylinder.contains(new class_2338(0, 102, 2)));
            // A radius-2 box has 5³ = 125 cells; hollow 1 removes the inner 3³ = 27 to leave 98,
            // and hollow 2 removes only the center to leave 124.
            assertEquals(98, zone(server, "'radius': 2, 'hollow': 1").size());
            assertEquals(124, zone(server, "'radius': 2, 'hollow': 2").size());

            // The x field moves the center to 5,100,0 and limit 1 keeps just that nearest cell; a
            // negative limit marks nothing, and so does radius 100 because of the scan cap.
            assertEquals(List.of(new class_2338(5, 100, 0)), zone(server, "'radius': 1, 'x': 5, 'limit': 1"));
            assertEquals(List.of(), zone(server, "'limit': -1"));
            assertEquals(List.of(), zone(server, "'radius': 100"));
            // Only the redstone block itself emits power above 0, so the block_condition narrows
            // the zone to that one cell.
            world.setBlockState(new class_2338(1, 100, 1), Json.state("minecraft:redstone_block"));
            assertEquals(List.of(new class_2338(1, 100, 1)), zone(server, "'block_condition': {'type':"
                    + " 'too-many-attributes:redstone_power', 'mode': 'emitted', 'comparison': '>', 'compare_to': 0}"));

            // With yaw -90 from method_36456 and rotate on, the z offset of 3 lands 3 blocks along
            // +x from alex's method_24515 position.
            alex.method_36456(-90);
            MARKED.clear();
            Json.action("{'type': 'too-many-attributes:zone', 'radius': 0, 'z': 3, 'rotate': true, " + MARK + "}").accept(alex);
            assertEquals(List.of(alex.method_24515().method_10069(3, 0, 0)), MARKED);
        } finally {
            server.stop();
        }
    }

    /** The stages the player was last sent for the block, as "breaker:stage", latest last. */
    static List<String> cracks(class_3222 player) {
        // Each entry joins method_10263 of the packet position with its progress; a progress of -1
        // marks a cleared crack.
        return player.field_13987.getSentPackets(class_3218.BlockBreakingProgressPacket.class).stream()
                .map(p -> p.pos().method_10263() + ":" + p.progress()).toList();
    }

    /**
     * Crack stages grow over the duration and are not resent while unchanged; HOLD stays at 9, clear stops it, a
     * changed block ends it, a second start on a cracking block and a start on air do nothing.
     */
    @Test
    void blockCrackStages() {
        MinecraftServer server = Json.start();
        class_3218 world = server.method_30002();
        class_3222 alex = server.createPlayer("Alex");
        try {
            // Over a 40-tick duration with HOLD, 20 ticks give stages 0 to 5, and the second start
            // on the same block adds nothing to that list.
            String crack = "{'type': 'too-many-attributes:play_block_crack', 'duration': 40, 'on_finish': 'HOLD'}";
            runAt(server, crack, 1, 63, 0);
            server.tick(20);
            runAt(server, crack, 1, 63, 0);
            assertEquals(List.of("1:0", "1:1", "1:2", "1:3", "1:4", "1:5"), cracks(alex));
            // 30 more ticks pass the 40-tick duration, so entries 6 to 9 carry stages 6 to 9, with
            // 9 held; the clear then sends -1 as entry 10.
            server.tick(30);
            runAt(server, "{'type': 'too-many-attributes:play_block_crack', 'clear': true}", 1, 63, 0);
            assertEquals(List.of("1:9", "1:-1"), cracks(alex).subList(9, 11));

            // Changing 2,63,0 to dirt ends that crack with -1 after one tick, and a start at
            // 2,80,0 on air sends nothing, leaving 13 entries.
            runAt(server, crack, 2, 63, 0);
            world.setBlockState(new class_2338(2, 63, 0), Json.state("minecraft:dirt"));
            server.tick();
            runAt(server, crack, 2, 80, 0);
            server.tick();
            assertEquals(List.of("2:0", "2:-1"), cracks(alex).subList(11, 13));
            assertEquals(13, cracks(alex).size());
        } finally {
            server.stop();
        }
    }

    /** Without diagonal or downward steps fewer blocks connect; the limit cuts the search; a neighbor condition must be met. */
    @Test
    void connectedBlocksOptions() {
        MinecraftServer server = Json.start();
        class_3218 world = server.method_30002();
        try {
            // Glass sits at 0,100,0 with neighbors at 1,100,0 along +x, 0,100,1 along +z and
            // 0,99,0 below, plus 2,101,0 diagonal from 1,100,0. With diagonal and downward off,
            // only the two level neighbors are reached.
            for (int[] p : new int[][] {{1, 100, 0}, {2, 101, 0}, {0, 99, 0}, {0, 100, 1}}) {
                world.setBlockState(new class_2338(p[0], p[1], p[2]), Json.state("minecraft:glass"));
            }
            String connected = "{'type': 'too-many-attributes:connected_blocks', " + MARK;
            world.setBlockState(new class_2338(0, 100, 0), Json.state("minecraft:glass"));
            MARKED.clear();
            runAt(server, connected + ", 'diagonal': false, 'downward': false}", 0, 100, 0);
            assertEquals(Set.of(new class_2338(1, 100, 0), new class_2338(0, 100, 1)), Set.copyOf(MARKED));
            MARKED.clear();
            // limit 2 stops the search after 2 marked blocks.
            runAt(server, connected + ", 'limit': 2}", 0, 100, 0);
            assertEquals(2, MARKED.size());
            MARKED.clear();
            String redstone = ", 'neighbor_condition': {'type': 'too-many-attributes:redstone_power', 'mode': 'emitted',"
                    + " 'comparison': '>', 'compare_to': 0}}";
            // With the redstone neighbor condition nothing connects until a redstone block at
            // 3,101,0 sits beside 2,101,0; then all 4 glass blocks are marked.
            runAt(server, connected + redstone, 0, 100, 0);
            assertEquals(List.of(), MARKED);
            world.setBlockState(new class_2338(3, 101, 0), Json.state("minecraft:redstone_block"));
            runAt(server, connected + redstone, 0, 100, 0);
            assertEquals(4, MARKED.size());
        } finally {
            server.stop();
        }
    }
}
