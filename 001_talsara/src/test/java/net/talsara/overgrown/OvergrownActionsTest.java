/*
 * Checks the mod's bientity actions (aggro_at, breed, swap, transfer_effects) and its play_sound
 * entity action, parsing each from JSON through the shared Json helper and running it on a server
 * from Json.start. The first test runs the normal result of each action in turn on the same mobs,
 * so later steps depend on positions and effects left by earlier ones. The second covers refusals
 * and options. Mobs are placed by Json.mob at an offset from Alex along x, as the swap positions
 * show, and each test stops the server in a finally block.
 */
package net.talsara.overgrown;

import static net.talsara.Json.bientity;
import static net.talsara.Json.mob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2767;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import org.junit.jupiter.api.Test;

class OvergrownActionsTest {
    /**
     * Builds a mod-namespace bientity action with no extra fields and passes actor first and
     * target second in the pair. The order matters, as the swap and transfer checks show.
     */
    static void run(String type, class_1297 actor, class_1297 target) {
        bientity("{'type': 'too-many-attributes:" + type + "'}").accept(new class_3545<>(actor, target));
    }

    /** aggro_at, breed, swap and transfer_effects on a player and mobs; play_sound reaches a nearby player. */
    @Test
    void overgrownActions() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        try {
            class_1429.Wolf wolf = mob(class_1299.WOLF, alex, 3);
            run("aggro_at", alex, wolf);
            // After aggro_at, the wolf's attack target is the actor, Alex.
            assertEquals(alex, wolf.method_5968());

            class_1429 cow = mob(class_1299.COW, alex, 5);
            class_1429 other = mob(class_1299.COW, alex, 6);
            run("breed", cow, other);
            // Three cows within 10 blocks of Alex: the two spawned ones plus one from breed.
            assertEquals(3, server.method_30002().method_8390(class_1429.class, alex.method_5829().method_1014(10),
                    animal -> animal.method_5864() == class_1299.COW).size());

            run("swap", alex, cow);
            // Alex started at x 0.5 and the cow at offset 5, so swap exchanges the two positions
            // exactly.
            assertEquals(new class_243(5.5, 64, 0.5), alex.method_19538());
            assertEquals(new class_243(0.5, 64, 0.5), cow.method_19538());

            // Only the wolf holds SPEED, and with Alex as actor the default transfer moves it to
            // Alex and leaves none on the wolf.
            wolf.method_37222(new class_1293(class_1291.SPEED, 200, 1), null);
            run("transfer_effects", alex, wolf);
            assertTrue(alex.method_6059(class_1291.SPEED));
            assertFalse(wolf.method_6059(class_1291.SPEED));

            // With hear_self false, Bob nearby gets a sound packet at Alex's post-swap x of 5.5,
            // and Alex gets none.
            Json.action("{'type': 'too-many-attributes:play_sound', 'sound': 'minecraft:block.note_block.bell', 'hear_self': false}")
                    .accept(alex);
            assertTrue(bob.field_13987.getSentPackets(class_2767.class).stream().anyMatch(p -> p.x() == 5.5));
            assertTrue(alex.field_13987.getSentPackets(class_2767.class).isEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * Adds method_5584 over every instance of the effect on the entity, giving 0 when the effect
     * is absent.
     */
    static int duration(class_1309 entity, class_1291 effect) {
        return entity.method_6026().stream().filter(e -> e.method_5579() == effect).mapToInt(class_1293::method_5584).sum();
    }

    /**
     * aggro_at never aims a mob at itself; breed refuses mixed species but pairs a horse with a donkey; swap runs
     * fail_action when the landing block fails its condition; transfer_effects gives only the named effect and, copying,
     * shortens the donor's by its modifier; a global sound out of range plays 2 blocks from the listener towards the source.
     */
    @Test
    void overgrownActionRules() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        try {
            class_1429.Wolf wolf = mob(class_1299.WOLF, alex, 3);
            // Using one entity as both actor and target leaves the attack target unset.
            run("aggro_at", wolf, wolf);
            assertEquals(null, wolf.method_5968());

            class_238 around = alex.method_5829().method_1014(10);
            int before = server.method_30002().method_8390(class_1429.class, around, a -> true).size();
            // Cow with wolf produces nothing, while horse with donkey produces one offspring: 3
            // spawned mobs plus 1 offspring gives the +4.
            run("breed", mob(class_1299.COW, alex, 5), wolf);
            run("breed", mob(class_1299.HORSE, alex, 5), mob(class_1299.DONKEY, alex, 5));
            assertEquals(before + 4, server.method_30002().method_8390(class_1429.class, around, a -> true).size());

            // The landing block fails the redstone check, so Alex stays at 0.5, and fail_action
            // aggro_at points the wolf at Alex instead.
            bientity("{'type': 'too-many-attributes:swap', 'fail_action': {'type': 'too-many-attributes:aggro_at'},"
                    + " 'landing_block_condition': {'type': 'too-many-attributes:redstone_power', 'mode': 'emitted',"
                    + " 'comparison': '>', 'compare_to': 0}}")
                    .accept(new class_3545<>(alex, wolf));
            assertEquals(new class_243(0.5, 64, 0.5), alex.method_19538());
            assertEquals(alex, wolf.method_5968());

            alex.method_37222(new class_1293(class_1291.SPEED, 200, 0), null);
            alex.method_37222(new class_1293(class_1291.POISON, 200, 0), null);
            // GIVE with copy gives the wolf Alex's speed while Alex keeps it. The effect filter
            // leaves poison behind, and MULTIPLY_TOTAL -0.5 turns Alex's 200 into 200 × (1 − 0.5)
            // = 100, while the wolf gets the full 200.
            bientity("{'type': 'too-many-attributes:transfer_effects', 'mode': 'GIVE', 'copy': true, 'effect': 'minecraft:speed',"
                    + " 'donor_duration_modifier': {'operation': 'MULTIPLY_TOTAL', 'amount': -0.5}}")
                    .accept(new class_3545<>(alex, wolf));
            assertEquals(200, duration(wolf, class_1291.SPEED));
            assertEquals(100, duration(alex, class_1291.SPEED));
            assertFalse(wolf.method_6059(class_1291.POISON));

            // Bob is moved 100 blocks along x from Alex. With global on, the packet's position is
            // 2 blocks short of Bob towards Alex: 100.5 − 2 = 98.5.
            bob.method_5814(100.5, 64, 0.5);
            Json.action("{'type': 'too-many-attributes:play_sound', 'sound': 'minecraft:block.note_block.bell', 'global': true}")
                    .accept(alex);
            class_2767 heard = bob.field_13987.getSentPackets(class_2767.class).get(0);
            assertEquals(new class_243(98.5, 64, 0.5), new class_243(heard.x(), heard.y(), heard.z()));
        } finally {
            server.stop();
        }
    }
}
