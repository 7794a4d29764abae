package net.talsara.overgrown;

import static net.talsara.Json.bientity;
import static net.talsara.Json.mob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_243;
import net.minecraft.class_2767;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import org.junit.jupiter.api.Test;

class OvergrownActionsTest {
    static void run(String type, class_1297 actor, class_1297 target) {
        bientity("{'type': 'too-many-attributes:" + type + "'}").accept(new class_3545<>(actor, target));
    }

    /** aggro_at, breed, swap and transfer_effects on a player and mobs; play_sound reaches a nearby player. */
    @Test
    void job36OvergrownActions() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        try {
            class_1429.Wolf wolf = mob(class_1299.WOLF, alex, 3);
            run("aggro_at", alex, wolf);
            assertEquals(alex.method_5667(), wolf.getAngryAt());
            assertEquals(alex, wolf.method_5968());

            class_1429 cow = mob(class_1299.COW, alex, 5);
            class_1429 other = mob(class_1299.COW, alex, 6);
            run("breed", cow, other);
            assertEquals(3, server.method_30002().method_8390(class_1429.class, alex.method_5829().method_1014(10),
                    animal -> animal.method_5864() == class_1299.COW).size());

            run("swap", alex, cow);
            assertEquals(new class_243(5.5, 64, 0.5), alex.method_19538());
            assertEquals(new class_243(0.5, 64, 0.5), cow.method_19538());

            wolf.method_37222(new class_1293(class_1291.SPEED, 200, 1), null);
            run("transfer_effects", alex, wolf);
            assertEquals(1, alex.getStatusEffect(class_1291.SPEED).method_5578());
            assertFalse(wolf.method_6059(class_1291.SPEED));

            Json.action("{'type': 'too-many-attributes:play_sound', 'sound': 'minecraft:block.note_block.bell', 'hear_self': false}")
                    .accept(alex);
            assertTrue(bob.field_13987.getSentPackets(class_2767.class).stream().anyMatch(p -> p.x() == 5.5));
            assertTrue(alex.field_13987.getSentPackets(class_2767.class).isEmpty());
        } finally {
            server.stop();
        }
    }
}
