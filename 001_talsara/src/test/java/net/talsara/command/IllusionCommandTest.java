/*
 * Drives the fake-entity and disguise commands through a TestServer and checks both the integer
 * each command returns and the packets particular players were sent. Two helpers scan a player's
 * recorded outgoing packets. One collects, in send order, the entity types spawned under one
 * network id. The other tells whether any removal packet listed that id. Each test ends by
 * matching the full console transcript.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2716;
import net.minecraft.class_3222;
import net.talsara.tracking.FakeEntityTracker;

import org.junit.jupiter.api.Test;

class IllusionCommandTest {

    /** The entity types each player was shown spawning with this network id. */
    private static List<String> spawned(class_3222 player, int id) {
        // Packets with any other id are filtered out, so other fakes and the player's own spawns
        // don't show up; an empty list means that player was never shown the entity.
        return player.field_13987.getSentPackets(class_1297.SpawnPacket.class).stream()
                .filter(p -> p.id() == id).map(p -> p.type().toString()).toList();
    }

    private static boolean removed(class_3222 player, int id) {
        // One removal packet can carry several ids, so each packet's whole id array is searched.
        return player.field_13987.getSentPackets(class_2716.class).stream()
                .anyMatch(p -> Arrays.stream(p.entityIds()).anyMatch(each -> each == id));
    }

    /** A fake entity exists only as packets to its viewers; it can run commands where it stands and be removed. */
    @Test
    void tmaFakeentity() {
        try (TestServer t = new TestServer()) {
            class_3222 alex = t.join("Alex");
            class_3222 bob = t.join("Bob");
            // The spawn command returns the fake's own number, 1 here, which list, run and remove
            // take; viewers Bob limits its packets to Bob.
            assertEquals(1, t.run("tma fakeentity spawn Alex minecraft:zombie 3 70 0 100 viewers Bob"));
            // With id 5 the fake takes that number and the command returns it; with no viewers
            // clause both players see it, hence 2 viewer(s) in the listing.
            assertEquals(5, t.run("tma fakeentity player Alex Steve 0 70 0 100 id 5"));
            t.server.tick();
            // The id the spawn packets carry is not the fake's number 1, so it is read back from
            // the tracker after the tick.
            int zombie = FakeEntityTracker.get(1).method_5628();
            assertEquals(List.of("minecraft:zombie"), spawned(bob, zombie));
            assertEquals(List.of(), spawned(alex, zombie));
            // Returns the count of fakes, 2; after one tick the 100-tick lifetimes read 99 ticks
            // left.
            assertEquals(2, t.run("tma fakeentity list"));
            // The ~ ~ ~ coordinates resolve at the zombie's position, so the block shows at 3, 70,
            // 0.
            assertEquals(1, t.run("tma fakeentity run 1 tma fakeblock set ~ ~ ~ minecraft:stone Bob"));
            assertEquals(0, t.run("tma fakeentity run 9 tma global set x 1"));
            assertEquals(1, t.run("tma fakeentity remove 1"));
            assertTrue(removed(bob, zombie));
            assertEquals(0, t.run("tma fakeentity remove 1"));
            assertEquals(1, t.run("tma fakeentity remove-all Alex"));
            assertEquals(List.of(), FakeEntityTracker.ids());
            assertEquals(List.of("Spawned fake entity 1: a neutral minecraft:zombie for 100 ticks",
                    "Spawned fake entity 5: a stationary fake player that looks like Steve for 100 ticks", "2 fake entities",
                    "  1: minecraft:zombie at 3, 70, 0, 99 ticks left, 1 viewer(s)",
                    "  5: fake player (Steve) at 0, 70, 0, 99 ticks left, 2 viewer(s)",
                    "Showing stone at 3, 70, 0 to 1 player", "There's no fake entity 9", "Removed the fake entity 1",
                    "There's no fake entity 1", "Removed 1 fake entity"), t.console());
        }
    }

    /** A disguise re-pairs the target with its chosen viewers as another type, until undisguised or timed out. */
    @Test
    void tmaDisguise() {
        try (TestServer t = new TestServer()) {
            class_3222 alex = t.join("Alex");
            class_3222 bob = t.join("Bob");
            class_3222 cara = t.join("Cara");
            int id = alex.method_5628();
            // Clearing here keeps join-time spawns out, so each list holds only what the commands
            // below sent.
            bob.field_13987.clearSentPackets();
            cara.field_13987.clearSentPackets();
            assertEquals(1, t.run("tma disguise Alex minecraft:pig viewers Bob"));
            assertEquals(List.of("minecraft:pig"), spawned(bob, id));
            // Cara is not a viewer but is still re-paired, as a player.
            assertEquals(List.of("minecraft:player"), spawned(cara, id));
            assertEquals(1, t.run("tma undisguise @a"));
            assertEquals(List.of("minecraft:pig", "minecraft:player"), spawned(bob, id));
            assertEquals(1, t.run("tma disguise Alex minecraft:cow duration 2"));
            t.server.tick(2);
            // Cara's whole history: player from the first disguise, player again at the
            // undisguise, cow for the 2-tick disguise, then player when its duration ran out.
            assertEquals(List.of("minecraft:player", "minecraft:player", "minecraft:cow", "minecraft:player"), spawned(cara, id));
            // Returns 0 because the timed disguise had already ended, as "Removed 0 disguises"
            // shows.
            assertEquals(0, t.run("tma undisguise Alex"));
            assertEquals(List.of("Disguised 1 entity as minecraft:pig", "Removed 1 disguise",
                    "Disguised 1 entity as minecraft:cow for 2 ticks", "Removed 0 disguises"), t.console());
        }
    }
}
