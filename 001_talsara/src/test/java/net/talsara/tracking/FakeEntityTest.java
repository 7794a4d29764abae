/*
 * Drives fake entities through JSON actions and conditions on a started test server. These
 * entities are kept by id in FakeEntityTracker and reach viewers as packets only, with no entry in
 * the world. Static helpers read a viewer's recorded packets (a spawn, a class_2716 removal, or
 * the index of the first match) and feed in a class_2824 packet as a hit. The tests cover a hit
 * running the owner's power, viewer choice, lifetime, id assignment and replacement, fake players,
 * and the guards that hold while FakeEntityTracker.TICKING is set.
 */
package net.talsara.tracking;

import static net.talsara.Json.action;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.apace100.calio.data.SerializableDataTypes;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2703;
import net.minecraft.class_2716;
import net.minecraft.class_2767;
import net.minecraft.class_2824;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import net.talsara.power.TmaItemCooldowns;
import org.junit.jupiter.api.Test;

class FakeEntityTest {
    /**
     * True once any spawn packet carrying the entity's method_5628 id reached the viewer, even if
     * it was removed afterwards.
     */
    static boolean shown(class_3222 viewer, class_1297 entity) {
        return viewer.field_13987.getSentPackets(class_1297.SpawnPacket.class).stream().anyMatch(p -> p.id() == entity.method_5628());
    }

    /**
     * True if any class_2716 packet has the entity's id anywhere in its entityIds() array.
     */
    static boolean hidden(class_3222 viewer, class_1297 entity) {
        return viewer.field_13987.getSentPackets(class_2716.class).stream()
                .anyMatch(p -> Arrays.stream(p.entityIds()).anyMatch(id -> id == entity.method_5628()));
    }

    /**
     * Index of the first matching packet in send order, or -1 if none matches, so two results can
     * be compared to check which packet came first.
     */
    static int firstSent(class_3222 viewer, Predicate<Object> packet) {
        List<?> sent = viewer.field_13987.getSentPackets();
        return IntStream.range(0, sent.size()).filter(i -> packet.test(sent.get(i))).findFirst().orElse(-1);
    }

    static void attack(class_3222 player, class_1297 target) {
        // Feeds a class_2824 packet carrying the target's method_5628 id into the player's
        // connection through method_12062; the false and the two nulls are passed as they stand.
        player.field_13987.method_12062(new class_2824(target.method_5628(), false, null, null));
    }

    /**
     * A fake zombie spawned by JSON is shown to a nearby player as packets only and takes no damage; a hit on it runs
     * its owner's action_on_fake_entity_hit power; despawning hides it again.
     */
    @Test
    void fakeEntityHitRunsOwnersPower() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        try {
            assertEquals(1, server.runCommand("power grant Alex act:fake_hit"));
            // id 7 fixes the tracker key, x 3 offsets it from Alex, and lifetime 100 keeps it
            // alive for the whole test.
            action("{'type': 'too-many-attributes:spawn_fake_entity', 'entity_type': 'minecraft:zombie', 'x': 3,"
                    + " 'lifetime': 100, 'id': 7, 'behavior': 'STATIONARY'}").accept(alex);
            server.tick();
            class_1297 fake = FakeEntityTracker.get(7);
            assertTrue(shown(bob, fake));
            // No world entity has the fake's id, and method_5643 with 4 damage returns false.
            assertNull(server.method_30002().getEntityById(fake.method_5628()));
            assertFalse(((class_1309) fake).method_5643(new class_1282("generic"), 4));

            attack(bob, fake);
            // Bob's hit on Alex's fake ran the fake_hit power, which put a 40-tick cooldown on
            // field_8255 for Alex.
            assertEquals(40, TmaItemCooldowns.ticksRemaining(alex, class_1802.field_8255));
            assertTrue(Json.condition("{'type': 'too-many-attributes:fake_entity', 'id': 7}").test(alex));

            // Despawning removes the tracker entry and sends Bob a class_2716 with the fake's id.
            action("{'type': 'too-many-attributes:despawn_fake_entity'}").accept(alex);
            assertNull(FakeEntityTracker.get(7));
            assertTrue(hidden(bob, fake));
        } finally {
            server.stop();
        }
    }

    /**
     * A viewer condition (tested with viewer and owner) and the type's range pick the viewers; the lifetime ends it; ids
     * below 1 get the lowest free one and a taken id replaces its holder; a passive one walks at its attacker;
     * the power only hears of its own id; fake_entity counts with its comparison.
     */
    @Test
    void fakeEntityViewersLifetimeAndIds() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        class_3222 cara = server.createPlayer("Cara");
        try {
            assertEquals(1, server.runCommand("power grant Alex act:fake_hit"));
            bob.method_5814(3.5, 64, 0.5);
            cara.method_5814(130.5, 64, 0.5);
            // Bob at 3.5 is within max_distance 5 and Cara at 130.5 is not, so only Bob qualifies.
            action("{'type': 'too-many-attributes:spawn_fake_entity', 'entity_type': 'minecraft:zombie', 'lifetime': 3, 'id': 2,"
                    + " 'viewer_condition': {'type': 'too-many-attributes:is_observed_by', 'fov_degrees': 360, 'max_distance': 5}}")
                    .accept(alex);
            class_1297 shortLived = FakeEntityTracker.get(2);
            server.tick();
            assertTrue(shown(bob, shortLived));
            assertFalse(shown(cara, shortLived));
            // Lifetime 3: the first tick plus these two end it, so Bob gets a removal and id 2
            // leaves the tracker.
            server.tick(2);
            assertTrue(hidden(bob, shortLived));
            assertNull(FakeEntityTracker.get(2));

            action("{'type': 'too-many-attributes:spawn_fake_entity', 'entity_type': 'minecraft:zombie', 'lifetime': 100, 'id': 2}")
                    .accept(alex);
            // An id of -3 is below 1, so it gets the lowest free id, which is 1 here because 2 is
            // taken by the previous spawn.
            action("{'type': 'too-many-attributes:spawn_fake_entity', 'entity_type': 'minecraft:zombie', 'lifetime': 100, 'id': -3,"
                    + " 'x': -8, 'behavior': 'PASSIVE'}").accept(alex);
            class_1297 passive = FakeEntityTracker.get(1);
            class_1297 two = FakeEntityTracker.get(2);
            server.tick();
            // With no viewer_condition only the type's range decides, and Cara at 130.5 lies
            // outside it.
            assertFalse(shown(cara, two));
            // Reusing the taken id 2 removes the old zombie from Bob's view and stores a new fake,
            // of type PIG, under that id.
            action("{'type': 'too-many-attributes:spawn_fake_entity', 'entity_type': 'minecraft:pig', 'lifetime': 100, 'id': 2}")
                    .accept(alex);
            assertTrue(hidden(bob, two));
            assertEquals(class_1299.PIG, FakeEntityTracker.get(2).method_5864());

            // Bob hits the PASSIVE fake spawned at x -8; after 70 ticks it has come within 2 of
            // him.
            attack(bob, passive);
            server.tick(70);
            assertTrue(passive.method_5739(bob) < 2);
            // The cooldown stays 0 because this hit was on id 1, not the id the fake_hit power
            // reacts to.
            assertEquals(0, TmaItemCooldowns.ticksRemaining(alex, class_1802.field_8255));
            // Alex owns ids 1 and 2 here, so the count compares equal to 2, and the id 3 check
            // fails because no fake has that id.
            assertTrue(Json.condition("{'type': 'too-many-attributes:fake_entity', 'comparison': '==', 'compare_to': 2}").test(alex));
            assertFalse(Json.condition("{'type': 'too-many-attributes:fake_entity', 'id': 3}").test(alex));
        } finally {
            server.stop();
        }
    }

    /**
     * A fake player is listed for its viewer before it spawns and is turned by fake_entity_action; while a fake entity
     * ticks, block changes, spawns, sounds, damage and conversions are refused.
     */
    @Test
    void fakePlayersAndGuards() {
        MinecraftServer server = Json.start();
        class_3218 world = server.method_30002();
        class_3222 alex = server.createPlayer("Alex");
        try {
            action("{'type': 'too-many-attributes:spawn_fake_entity', 'entity_type': 'minecraft:player', 'lifetime': 100,"
                    + " 'id': 4, 'player': 'Steve'}").accept(alex);
            server.tick();
            class_1297 steve = FakeEntityTracker.get(4);
            // The class_2703 entry naming steve's method_5667 must arrive at all (listed >= 0) and
            // before the spawn packet.
            int listed = firstSent(alex, p -> p instanceof class_2703 info
                    && info.method_46329().get(0).comp_1106().equals(steve.method_5667()));
            int spawned = firstSent(alex, p -> p instanceof class_1297.SpawnPacket spawn && spawn.id() == steve.method_5628());
            assertTrue(listed >= 0 && listed < spawned);
            // fake_entity_action runs set_rotation on the tracked id 4, so steve's method_36454
            // becomes 45.
            action("{'type': 'too-many-attributes:fake_entity_action', 'id': 4, 'entity_action':"
                    + " {'type': 'too-many-attributes:set_rotation', 'yaw': 45}}").accept(alex);
            assertEquals(45, steve.method_36454());

            // A real mob from Json.mob gives the damage and conversion guards a target outside the
            // tracker.
            class_1308 real = Json.mob(class_1299.field_6071, alex, 3);
            // TICKING is static, so it is reset in finally; otherwise the guards would stay on for
            // any later code in the same JVM.
            FakeEntityTracker.TICKING = true;
            try {
                // With TICKING set, the block write and the spawn return false, the sound produces
                // no class_2767 for Alex, damage returns false and method_29243 returns null.
                assertFalse(world.setBlockState(new class_2338(0, 70, 0), Json.state("minecraft:glass")));
                assertFalse(world.method_8649(class_1299.PIG.method_5883(world)));
                world.method_43128(null, 0, 64, 0, Json.read(SerializableDataTypes.SOUND_EVENT, "minecraft:block.note_block.bell"),
                        class_3419.BLOCKS, 1, 1);
                assertEquals(List.of(), alex.field_13987.getSentPackets(class_2767.class));
                assertFalse(real.method_5643(new class_1282("generic"), 4));
                assertNull(real.method_29243(class_1299.field_6071, false));
            } finally {
                FakeEntityTracker.TICKING = false;
            }
        } finally {
            server.stop();
        }
    }
}
