/*
 * Runs the disguise and undisguise actions through JSON on a started test server with three
 * players, then reads back what each viewer's connection recorded rather than server state. seenAs
 * finds the newest spawn packet for an entity, and about lists the class_2777 and class_2739
 * packets about it that arrived after a mark. Positions are set before the action so the viewer
 * condition has distances to judge, and each test stops the server in a finally block.
 */
package net.talsara.tracking;

import static net.talsara.Json.action;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2739;
import net.minecraft.class_2777;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import org.junit.jupiter.api.Test;

class DisguiseTest {
    /** The type of the last spawn packet the viewer got for the entity. */
    static class_1299<?> seenAs(class_3222 viewer, class_1297 entity) {
        // Requiring both id() to equal method_5628 and uuid() to equal method_5667 keeps only
        // packets for this exact entity.
        List<class_1297.SpawnPacket> spawns = viewer.field_13987.getSentPackets(class_1297.SpawnPacket.class).stream()
                .filter(p -> p.id() == entity.method_5628() && p.uuid().equals(entity.method_5667())).toList();
        // Later spawns replace earlier ones, so the last entry shows the current look; with no
        // matching spawn the list is empty and get(-1) throws.
        return spawns.get(spawns.size() - 1).type();
    }

    /** A disguise whose viewer condition takes players within 5 blocks is sent to Bob (2 away) but not to Cara (20 away). */
    @Test
    void disguisePerViewer() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        class_3222 cara = server.createPlayer("Cara");
        try {
            bob.method_5814(2.5, 64, 0.5);
            cara.method_5814(20.5, 64, 0.5);
            action("{'type': 'too-many-attributes:disguise', 'entity_type': 'minecraft:zombie', 'viewer_condition':"
                    + " {'type': 'too-many-attributes:is_observed_by', 'fov_degrees': 360, 'max_distance': 5}}").accept(alex);
            // Bob is 2 blocks from Alex, inside max_distance 5 with fov 360, so he gets
            // field_6071; Cara at 20 fails the condition and keeps field_6097.
            assertEquals(class_1299.field_6071, seenAs(bob, alex));
            assertEquals(class_1299.field_6097, seenAs(cara, alex));

            // Undisguising respawns Alex to Bob with the plain type field_6097.
            action("{'type': 'too-many-attributes:undisguise'}").accept(alex);
            assertEquals(class_1299.field_6097, seenAs(bob, alex));
        } finally {
            server.stop();
        }
    }

    /** The kinds of packets about the entity the viewer got since the mark. */
    static List<String> about(class_3222 viewer, int mark, class_1297 entity) {
        // Slicing from the mark leaves only packets sent after it, and each one is reported by its
        // simple class name.
        return viewer.field_13987.getSentPackets().subList(mark, viewer.field_13987.getSentPackets().size()).stream()
                .filter(p -> p instanceof class_2777 move && move.entityId() == entity.method_5628()
                        || p instanceof class_2739 data && data.entityId() == entity.method_5628())
                .map(p -> p.getClass().getSimpleName()).toList();
    }

    /**
     * A disguise's viewers get the entity's moves but not its data; a recheck resends a viewer whose answer changed; a
     * timed disguise ends on its own; a player disguise is refused.
     */
    @Test
    void disguiseFiltersRechecksAndExpires() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        class_3222 cara = server.createPlayer("Cara");
        try {
            bob.method_5814(2.5, 64, 0.5);
            cara.method_5814(20.5, 64, 0.5);
            action("{'type': 'too-many-attributes:disguise', 'entity_type': 'minecraft:zombie', 'duration': 30, 'viewer_condition':"
                    + " {'type': 'too-many-attributes:is_observed_by', 'fov_degrees': 360, 'max_distance': 5}}").accept(alex);
            // The marks are taken after the disguise, so the spawn packets it caused stay out of
            // about().
            int bobMark = bob.field_13987.getSentPackets().size();
            int caraMark = cara.field_13987.getSentPackets().size();
            alex.method_5814(1.5, 64, 0.5);
            alex.method_5803(true);
            server.tick();
            // Bob, a disguise viewer, gets only the class_2777 move caused by the move and the
            // method_5803 call, while Cara, outside the condition, also gets the class_2739 data.
            assertEquals(List.of("class_2777"), about(bob, bobMark, alex));
            assertEquals(List.of("class_2777", "class_2739"), about(cara, caraMark, alex));

            bob.method_5814(30.5, 64, 0.5);
            // Bob is now 30 away; one tick already ran, so these 9 bring the count to 10 and the
            // recheck respawns Alex to him as field_6097.
            server.tick(9);
            assertEquals(class_1299.field_6097, seenAs(bob, alex));
            bob.method_5814(2.5, 64, 0.5);
            server.tick(10);
            // Back at 2 blocks and 20 ticks in, the recheck shows him field_6071 again.
            assertEquals(class_1299.field_6071, seenAs(bob, alex));
            server.tick(10);
            // This brings the count to 30, equal to 'duration', so the disguise ends and Bob is
            // sent the plain type.
            assertEquals(class_1299.field_6097, seenAs(bob, alex));

            // A player-type disguise is refused, so the spawn packet count Bob has seen does not
            // change.
            int spawns = bob.field_13987.getSentPackets(class_1297.SpawnPacket.class).size();
            action("{'type': 'too-many-attributes:disguise', 'entity_type': 'minecraft:player'}").accept(alex);
            assertEquals(spawns, bob.field_13987.getSentPackets(class_1297.SpawnPacket.class).size());
        } finally {
            server.stop();
        }
    }
}
