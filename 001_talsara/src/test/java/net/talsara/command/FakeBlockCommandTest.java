/*
 * Tests tma fakeblock by reading the block-update packets each player was sent, which shows who
 * was shown what. Set draws a block with no expiry, fill draws a box that can carry a duration,
 * and clear restores one block or a box. A fill or box clear is refused once its block count
 * passes 32768.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import net.minecraft.class_2626;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class FakeBlockCommandTest {

    /**
     * Formats each packet as "x, y, z name" and then empties the player's packet buffer, so each
     * call sees only the packets sent since the previous call.
     */
    private static List<String> blockUpdates(class_3222 player) {
        List<String> updates = player.field_13987.getSentPackets(class_2626.class).stream()
                .map(p -> p.method_11309().method_23854() + " " + p.method_11308().method_26204().method_9518().getString()).toList();
        player.field_13987.clearSentPackets();
        return updates;
    }

    /** Set, fill and clear draw and restore fake blocks for the chosen viewers only. */
    @Test
    void tmaFakeblock() {
        try (TestServer t = new TestServer()) {
            class_3222 alex = t.join("Alex");
            class_3222 bob = t.join("Bob");
            assertEquals(1, t.run("tma fakeblock set 1 70 3 minecraft:stone Bob"));
            // The 2×1×2 box is 4 blocks, shown to both players through @a for two ticks.
            assertEquals(4, t.run("tma fakeblock fill 5 70 0 6 70 1 minecraft:glass @a duration 2"));
            t.server.tick();
            assertEquals(Set.of("1, 70, 3 stone", "5, 70, 0 glass", "6, 70, 0 glass", "5, 70, 1 glass", "6, 70, 1 glass"),
                    Set.copyOf(blockUpdates(bob)));
            // Alex gets only the four glass blocks, not the stone meant for Bob.
            assertEquals(4, blockUpdates(alex).size());
            // After two more ticks the fill expires and both viewers get air back, while the
            // stone, set without a duration, stays.
            t.server.tick(2);
            assertEquals(Set.of("5, 70, 0 air", "6, 70, 0 air", "5, 70, 1 air", "6, 70, 1 air"), Set.copyOf(blockUpdates(alex)));
            assertEquals(4, blockUpdates(bob).size());

            assertEquals(1, t.run("tma fakeblock clear 1 70 3"));
            // The box spans y 0 to 9 and holds no fake block, so it clears 0.
            assertEquals(0, t.run("tma fakeblock clear 0 0 0 9 9 9"));
            t.server.tick();
            // Only Bob, the stone's single viewer, is sent the restore.
            assertEquals(List.of("1, 70, 3 air"), blockUpdates(bob));
            assertEquals(List.of("Showing stone at 1, 70, 3 to 1 player", "Showing 4 glass to 2 players",
                    "Cleared the fake block at 1, 70, 3", "Cleared 0 fake blocks"), t.console());
        }
    }

    /** Fill and box clear refuse more than 32768 blocks, counted in long so a huge box can't wrap to a small count. */
    @Test
    void fillAndClearCappedAt32768Blocks() {
        try (TestServer t = new TestServer()) {
            t.join("Alex");
            // 32×32×32 = 32768 is exactly at the cap, so it runs and clears 0.
            assertEquals(0, t.run("tma fakeblock clear 0 0 0 31 31 31"));
            // 3×3×3641 = 32769, one block over the cap, so it is refused.
            assertEquals(0, t.run("tma fakeblock clear 0 0 0 2 2 3640"));
            // 65536×1×65536 = 4294967296 would wrap to 0 as an int; counted as a long, it stays
            // over the cap.
            assertEquals(0, t.run("tma fakeblock fill 0 0 0 65535 0 65535 minecraft:stone Alex"));
            assertEquals(List.of("Cleared 0 fake blocks", "commands.fill.toobig [32768, 32769]",
                    "commands.fill.toobig [32768, 4294967296]"), t.console());
        }
    }
}
