/*
 * Checks motion, environment, observation, block redstone_power and damage_source_nbt conditions
 * against a test server. Each test builds a server with CombatConditionsTest.server and sets up
 * entities, blocks, velocities or world state. Values are then read through ec for plain entity
 * conditions and cmp for comparisons. Ticks between steps let counters, crouch depth and cooldowns
 * advance before they are read.
 */
package net.talsara.power;

import static net.talsara.power.CombatConditionsTest.cmp;
import static net.talsara.power.CombatConditionsTest.ec;
import static net.talsara.power.CombatConditionsTest.json;
import static net.talsara.power.CombatConditionsTest.server;
import static net.talsara.power.CombatConditionsTest.spawn;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.util.function.Predicate;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1665;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2694;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Jobs 22, 23 and 25: motion and environment conditions, is_observed_by, block redstone_power, damage_source_nbt. */
class WorldConditionsTest {

    /**
     * Sets the block's default state at the given position in the given world.
     */
    private static void place(class_3218 world, int x, int y, int z, class_2248 block) {
        world.setBlockState(new class_2338(x, y, z), block.getDefaultState());
    }

    @Test
    void motion() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc22");
        class_1308 zombie = spawn(server, class_1299.field_6071, 4.5, 64, 4.5);
        place(server.method_30002(), 0, 63, 0, class_2248.ICE);
        // After two ticks the player over the ice at 0,63,0 reads friction 0.98, while the zombie
        // at 4.5, 4.5 reads the plain 0.6.
        server.tick(2);
        assertTrue(cmp("friction", "==", 0.98).test(player));
        assertTrue(cmp("friction", "==", 0.6).test(zombie));

        zombie.method_18800(0.25, -0.5, 0);
        zombie.method_36456(90);
        zombie.method_36457(-30);
        // velocity and look_angle read back what method_18800, method_36456 and method_36457 just
        // set, with no tick in between.
        assertTrue(ec("velocity", "'axis': 'x', 'comparison': '==', 'compare_to': 0.25").test(zombie));
        assertTrue(ec("velocity", "'axis': 'y', 'comparison': '<', 'compare_to': 0").test(zombie));
        assertTrue(ec("look_angle", "'component': 'pitch', 'comparison': '==', 'compare_to': -30").test(zombie));
        assertTrue(ec("look_angle", "'component': 'yaw', 'comparison': '==', 'compare_to': 90").test(zombie));
        assertFalse(ec("is_jumping", "").test(zombie));
        zombie.setJumping(true);
        assertTrue(ec("is_jumping", "").test(zombie));

        player.setSneaking(true);
        server.tick(2);
        // After 2 sneaking ticks crouch depth lies between 0.6 and 0.7, and one tick later it
        // reaches 1.
        assertTrue(cmp("crouch_depth", ">", 0.6).test(player) && cmp("crouch_depth", "<", 0.7).test(player));
        server.tick(1);
        assertTrue(cmp("crouch_depth", "==", 1).test(player));
        player.setSneaking(false);

        player.method_18800(0.5, 0, 0);
        // A horizontal velocity of 0.5 counts as loud movement, and vibration_on_cooldown only
        // turns true after a tick has passed.
        assertTrue(ec("is_moving_loudly", "").test(player));
        assertFalse(ec("vibration_on_cooldown", "").test(player));
        server.tick(1);
        assertTrue(ec("vibration_on_cooldown", "").test(player));

        player.setSprinting(true);
        player.method_5814(0.5, 70, 0.5);
        player.method_24830(false);
        // The player is lifted to y 70 and marked with method_24830(false), so 4 ticks give both 4
        // sprint ticks and 4 airborne ticks.
        server.tick(4);
        assertTrue(cmp("sprint_ticks", "==", 4).test(player));
        assertTrue(cmp("time_airborne", "==", 4).test(player));
        // The zombie fails even against >= 0, so time_airborne cannot hold for it at all.
        assertFalse(cmp("time_airborne", ">=", 0).test(zombie));

        player.setFallFlying(true);
        player.method_18800(0.6, -0.5, 0.8);
        // Worked value: horizontal speed sqrt(0.6² + 0.8²) = 1.0 over a drop of 0.5 gives a glide
        // ratio of 2.
        assertTrue(cmp("glide_ratio", "==", 2).test(player));
        server.stop();
    }

    /**
     * glide_ratio needs fall flying and scales level flight by 1000; loud movement needs ground and no
     * crouch; the counters drop to 0 on landing / stopping; crouch depth eases back; friction applies
     * modify_slipperiness powers whose block condition accepts the block below.
     */
    @Test
    void motionRulesAndSlipperinessPowers() {
        MinecraftServer server = server("conditions");
        class_3222 player = server.createPlayer("Tc22b");
        server.tick(2);
        // Without fall flying the glide ratio is not above 0; once fall flying is on, near-level
        // flight with a drop of 0.00005 reads exactly 1000.
        player.method_18800(1, -0.00005, 0);
        assertFalse(cmp("glide_ratio", ">", 0).test(player));
        player.setFallFlying(true);
        assertTrue(cmp("glide_ratio", "==", 1000).test(player));

        player.method_18800(0.3, 0, 0);
        player.setSneaking(true);
        // Sneaking, being off the ground and a vertical velocity of 5 each keep is_moving_loudly
        // false.
        assertFalse(ec("is_moving_loudly", "").test(player));
        player.setSneaking(false);
        player.method_24830(false);
        assertFalse(ec("is_moving_loudly", "").test(player));
        player.method_24830(true);
        player.method_18800(0.1, 5, 0.1);
        assertFalse(ec("is_moving_loudly", "").test(player));
        player.method_18800(0, 0, 0);

        // Three ticks of sprinting and sneaking, then one tick without, bring sprint_ticks and
        // time_airborne back to 0, while crouch depth has only eased down to between 0.6 and 0.7.
        player.setSprinting(true);
        player.setSneaking(true);
        server.tick(3);
        player.setSprinting(false);
        player.setSneaking(false);
        server.tick(1);
        assertTrue(cmp("sprint_ticks", "==", 0).test(player));
        assertTrue(cmp("time_airborne", "==", 0).test(player));
        assertTrue(cmp("crouch_depth", ">", 0.6).test(player) && cmp("crouch_depth", "<", 0.7).test(player));

        // Granting tcond:icy alone leaves friction at 0.6; it only rises above 0.85 after a
        // redstone block is placed at 1,63,0, next to the block under the player.
        assertTrue(cmp("friction", "==", 0.6).test(player));
        server.runCommand("power grant Tc22b tcond:icy");
        assertTrue(cmp("friction", "==", 0.6).test(player));
        place(server.method_30002(), 1, 63, 0, class_2248.REDSTONE_BLOCK);
        assertTrue(cmp("friction", ">", 0.85).test(player));
        server.stop();
    }

    @Test
    void environment() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc23");
        class_3218 world = server.method_30002();
        server.tick(2);
        // The biome set at the player's method_24515 position carries temperature 2.0, which
        // biome_temperature reads back.
        world.setBiome(player.method_24515(), new class_1937.Biome(new class_2960("minecraft", "desert"), 2.0F));
        assertTrue(cmp("biome_temperature", "==", 2).test(player));
        assertTrue(cmp("regional_difficulty", "==", 1.5).test(player));
        // Light 7 set at 0,65,0 is what light_at_eyes reads, so the eyes are in that block; for
        // the same reason, water at 65 and 66 later gives a depth of 2.
        world.setLight(new class_2338(0, 65, 0), 7);
        assertTrue(cmp("light_at_eyes", "==", 7).test(player));
        place(world, 1, 64, 0, class_2248.REDSTONE_BLOCK);
        assertTrue(cmp("redstone_power", "==", 15).test(player));
        // Five full days of 24000 ticks plus 100 puts the world in moon phase 5.
        world.setTimeOfDay(24000 * 5 + 100);
        assertTrue(cmp("moon_phase", "==", 5).test(player));

        assertTrue(cmp("submersion_depth", "==", 0).test(player));
        place(world, 0, 65, 0, class_2248.WATER);
        place(world, 0, 66, 0, class_2248.WATER);
        assertTrue(cmp("submersion_depth", "==", 2).test(player));

        // With no other player the comparison fails even against 1000; the second player, 3 along
        // x and 4 along z from the first, gives a distance of 5.
        assertFalse(cmp("distance_to_nearest_player", "<", 1000).test(player));
        server.createPlayer("Tc23b").method_5814(3.5, 64, 4.5);
        assertTrue(cmp("distance_to_nearest_player", "==", 5).test(player));

        class_1665 arrow = spawn(server, class_1299.ARROW, 10, 70, 10);
        // The arrow's age counts the 5 ticks run since it was spawned.
        server.tick(5);
        assertTrue(cmp("projectile_age", "==", 5).test(arrow));
        server.stop();
    }

    /** Submersion counts from the eye block up to the first non-fluid, capped at 16, and is 0 unless the eyes are in water. */
    @Test
    void submersionCapAndDryEyes() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc23c");
        // 24 water blocks from y 66 to 89 above a dry eye block at 65 still read 0; filling 65
        // makes 25 blocks, which is cut to the cap of 16.
        for (int y = 66; y < 90; y++) place(server.method_30002(), 0, y, 0, class_2248.WATER);
        assertTrue(cmp("submersion_depth", "==", 0).test(player));
        place(server.method_30002(), 0, 65, 0, class_2248.WATER);
        assertTrue(cmp("submersion_depth", "==", 16).test(player));
        server.stop();
    }

    @Test
    void observedRedstoneDamageSource() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc25");
        class_3218 world = server.method_30002();
        class_1308 ahead = spawn(server, class_1299.field_6071, 0.5, 64, 6.5);
        class_1308 aside = spawn(server, class_1299.field_6071, 6.5, 64, 6.5);
        // The pair is (observed, observer): the player sees the zombie ahead, but the zombie at
        // 6.5, 6.5 lies outside the default field of view until fov_degrees is 100.
        Predicate<class_3545<class_1297, class_1297>> observed =
                ApoliDataTypes.BIENTITY_CONDITION.read(json("is_observed_by", ""));
        assertTrue(observed.test(new class_3545<>(ahead, player)));
        assertFalse(observed.test(new class_3545<>(aside, player)));
        assertTrue(ApoliDataTypes.BIENTITY_CONDITION.read(json("is_observed_by", "'fov_degrees': 100"))
                .test(new class_3545<>(aside, player)));
        // The zombie ahead is about 6 blocks from the player, so max_distance 5 rejects it;
        // swapping the pair fails as well.
        assertFalse(ApoliDataTypes.BIENTITY_CONDITION.read(json("is_observed_by", "'max_distance': 5"))
                .test(new class_3545<>(ahead, player)));
        assertFalse(observed.test(new class_3545<>(player, ahead)));

        // The redstone block at 10,64,10 powers its neighbor 9,64,10 to 15 in the default mode but
        // gives 0 in strong mode; the powered lever at 20,64,20 gives the block beneath it strong
        // power 15.
        place(world, 10, 64, 10, class_2248.REDSTONE_BLOCK);
        world.setBlockState(new class_2338(20, 64, 20), class_2248.LEVER.getDefaultState().with("powered", "true"));
        assertTrue(block("'comparison': '==', 'compare_to': 15", world, 9, 64, 10));
        assertTrue(block("'mode': 'strong', 'comparison': '==', 'compare_to': 0", world, 9, 64, 10));
        assertTrue(block("'mode': 'strong', 'comparison': '==', 'compare_to': 15", world, 20, 63, 20));
        // Emitted mode gives 15 upward from the redstone block itself and 0 from the unpowered
        // neighbor.
        assertTrue(block("'mode': 'emitted', 'direction': 'up', 'comparison': '==', 'compare_to': 15", world, 10, 64, 10));
        assertTrue(block("'mode': 'emitted', 'comparison': '==', 'compare_to': 0", world, 9, 64, 10));
        // An unknown mode name makes reading the condition throw.
        assertThrows(RuntimeException.class, () -> block("'mode': 'sideways', 'comparison': '==', 'compare_to': 0", world, 0, 0, 0));

        class_1665 arrow = spawn(server, class_1299.ARROW, 0.5, 66, 3.5);
        // After method_5803(true), the arrow source matches Silent = 1b, while the player source
        // and the entity-less fall source do not.
        arrow.method_5803(true);
        Predicate<class_3545<class_1282, Float>> silent =
                ApoliDataTypes.DAMAGE_CONDITION.read(json("damage_source_nbt", "'key': 'Silent', 'value': '1b'"));
        assertTrue(silent.test(new class_3545<>(new class_1282("arrow", arrow, player), 3F)));
        assertFalse(silent.test(new class_3545<>(new class_1282("player", player, player), 3F)));
        assertFalse(silent.test(new class_3545<>(new class_1282("fall"), 3F)));
        // '1B' does not match where '1b' did, and an empty value for Tags does not match either.
        assertFalse(ApoliDataTypes.DAMAGE_CONDITION.read(json("damage_source_nbt", "'key': 'Silent', 'value': '1B'"))
                .test(new class_3545<>(new class_1282("arrow", arrow, player), 3F)));
        assertFalse(ApoliDataTypes.DAMAGE_CONDITION.read(json("damage_source_nbt", "'key': 'Tags', 'value': ''"))
                .test(new class_3545<>(new class_1282("arrow", arrow, player), 3F)));
        server.stop();
    }

    /**
     * Reads a redstone_power block condition with the given fields and tests it at x, y, z; a bad
     * field set throws inside this call.
     */
    private static boolean block(String fields, class_3218 world, int x, int y, int z) {
        return ApoliDataTypes.BLOCK_CONDITION.read(json("redstone_power", fields))
                .test(new class_2694(world, new class_2338(x, y, z), true));
    }
}
