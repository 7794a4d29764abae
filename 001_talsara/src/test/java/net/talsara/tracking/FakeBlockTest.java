package net.talsara.tracking;

import static net.talsara.Json.action;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2626;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import org.junit.jupiter.api.Test;

class FakeBlockTest {
    /** The block the player was last sent for the position, or null if none was sent. */
    static class_2248 drawn(class_3222 player, class_2338 pos) {
        List<class_2626> updates = player.field_13987.getSentPackets(class_2626.class).stream()
                .filter(p -> p.method_11309().equals(pos)).toList();
        return updates.isEmpty() ? null : updates.get(updates.size() - 1).method_11308().method_26204();
    }

    /**
     * set_fake_block draws glass under every player, a real update carrying the block underneath is swapped for the fake,
     * clear_fake_block restores it; the fake_blocks power draws its offsets for its holder only.
     */
    @Test
    void job33FakeBlocks() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        try {
            class_2338 pos = new class_2338(3, 63, 0);
            action("{'type': 'too-many-attributes:set_fake_block', 'block': 'minecraft:glass', 'x': 3, 'y': -1}").accept(alex);
            server.tick();
            assertEquals(class_2248.GLASS, drawn(alex, pos));
            assertEquals(class_2248.GLASS, drawn(bob, pos));
            alex.field_13987.method_14364(new class_2626(pos, class_2248.STONE.getDefaultState()));
            assertEquals(class_2248.GLASS, drawn(alex, pos));

            action("{'type': 'too-many-attributes:clear_fake_block', 'x': 3, 'y': -1}").accept(alex);
            server.tick();
            assertEquals(class_2248.STONE, drawn(bob, pos));

            assertEquals(1, server.runCommand("power grant Alex act:fake_blocks"));
            server.tick(2);
            assertEquals(class_2248.GLASS, drawn(alex, new class_2338(0, 63, 2)));
            assertNull(drawn(bob, new class_2338(0, 63, 2)));
        } finally {
            server.stop();
        }
    }
}
