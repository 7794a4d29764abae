package net.talsara.tracking;

import static net.talsara.Json.action;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import net.minecraft.class_2338;
import net.minecraft.class_2626;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import org.junit.jupiter.api.Test;

class FakeBlockTest {
    static final class_2680 GLASS = Json.state("minecraft:glass");
    static final class_2680 STONE = Json.state("minecraft:stone");

    /** The block state the player was last sent for the position, or null if none was sent. */
    static class_2680 drawn(class_3222 player, class_2338 pos) {
        List<class_2626> updates = player.field_13987.getSentPackets(class_2626.class).stream()
                .filter(p -> p.method_11309().equals(pos)).toList();
        return updates.isEmpty() ? null : updates.get(updates.size() - 1).method_11308();
    }

    /**
     * set_fake_block draws glass under every player, a real update carrying the block underneath is swapped for the fake,
     * clear_fake_block restores it; the fake_blocks power draws its offsets for its holder only.
     */
    @Test
    void fakeBlocks() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        try {
            class_2338 pos = new class_2338(3, 63, 0);
            action("{'type': 'too-many-attributes:set_fake_block', 'block': 'minecraft:glass', 'x': 3, 'y': -1}").accept(alex);
            server.tick();
            assertEquals(GLASS, drawn(alex, pos));
            assertEquals(GLASS, drawn(bob, pos));
            alex.field_13987.method_14364(new class_2626(pos, STONE));
            assertEquals(GLASS, drawn(alex, pos));

            action("{'type': 'too-many-attributes:clear_fake_block', 'x': 3, 'y': -1}").accept(alex);
            server.tick();
            assertEquals(STONE, drawn(bob, pos));

            assertEquals(1, server.runCommand("power grant Alex act:fake_blocks"));
            server.tick(2);
            assertEquals(GLASS, drawn(alex, new class_2338(0, 63, 2)));
            assertNull(drawn(bob, new class_2338(0, 63, 2)));
        } finally {
            server.stop();
        }
    }

    /**
     * A block action's fake block shows to the players its entity condition accepts until its duration ends; a real
     * change of the block underneath drops the fake; a position in an unloaded chunk is ignored; fake_blocks turns its
     * offsets with the holder's facing, shows them to nearby players rather than the holder, and withdraws when revoked.
     */
    @Test
    void fakeBlockViewersExpiryAndPower() {
        MinecraftServer server = Json.start();
        class_3218 world = server.method_30002();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        try {
            class_2338 timed = new class_2338(1, 63, 5);
            bob.setSleeping(true);
            Json.runAt(server, "{'type': 'too-many-attributes:set_fake_block', 'block': 'minecraft:glass', 'duration': 5,"
                    + " 'viewer_condition': {'type': 'too-many-attributes:is_sleeping'}}", 1, 63, 5);
            server.tick();
            assertEquals(GLASS, drawn(bob, timed));
            assertNull(drawn(alex, timed));
            server.tick(4);
            assertEquals(STONE, drawn(bob, timed));

            class_2338 replaced = new class_2338(3, 63, 0);
            Json.runAt(server, "{'type': 'too-many-attributes:set_fake_block', 'block': 'minecraft:glass'}", 3, 63, 0);
            server.tick();
            world.setBlockState(replaced, Json.state("minecraft:dirt"));
            server.tick(2);
            assertEquals(Json.state("minecraft:dirt"), drawn(alex, replaced));

            alex.method_36456(-90);
            assertEquals(1, server.runCommand("power grant Alex act:fake_blocks_ahead"));
            server.tick();
            assertEquals(GLASS, drawn(bob, new class_2338(2, 63, 0)));
            assertNull(drawn(alex, new class_2338(2, 63, 0)));
            assertEquals(1, server.runCommand("power revoke Alex act:fake_blocks_ahead"));
            server.tick();
            assertEquals(STONE, drawn(bob, new class_2338(2, 63, 0)));

            Json.runAt(server, "{'type': 'too-many-attributes:set_fake_block', 'block': 'minecraft:glass'}", 5000, 63, 0);
            bob.method_5814(5000, 64, 0);
            server.tick();
            assertNull(drawn(bob, new class_2338(5000, 63, 0)));
        } finally {
            server.stop();
        }
    }
}
