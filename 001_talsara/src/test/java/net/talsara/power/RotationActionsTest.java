/*
 * Runs set_rotation and look_at, read from JSON as entity or bi-entity actions, against a zombie
 * and a player, then checks yaw and pitch within 0.01 degrees and, for the player, the
 * position-look packets sent. Each expected angle builds on the rotation left by the previous
 * step.
 */
package net.talsara.power;

import static net.talsara.power.CombatConditionsTest.json;
import static net.talsara.power.CombatConditionsTest.server;
import static net.talsara.power.CombatConditionsTest.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** set_rotation and look_at (entity and bi-entity), through the server-side turn. */
class RotationActionsTest {

    private static void act(String type, String fields, class_1297 entity) {
        ApoliDataTypes.ENTITY_ACTION.read(json(type, fields)).accept(entity);
    }

    private static void assertFacing(float yaw, float pitch, class_1297 entity) {
        assertEquals(yaw, entity.method_36454(), 0.01);
        assertEquals(pitch, entity.method_36455(), 0.01);
    }

    @Test
    void rotationAndLookAt() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc30");
        class_1308 zombie = spawn(server, class_1299.field_6071, 5.5, 64, 0.5);

        act("set_rotation", "'yaw': 90, 'pitch': 30", zombie);
        assertFacing(90, 30, zombie);
        assertEquals(90, zombie.method_5791(), 0.01);
        assertEquals(90, zombie.field_6283, 0.01);
        act("set_rotation", "'yaw': -45, 'relative': true", zombie);
        assertFacing(45, 30, zombie);
        // max_step caps each axis at 10 degrees per call: from (45, 30) toward (0, 0) gives (35,
        // 20).
        act("set_rotation", "'yaw': 0, 'pitch': 0, 'max_step': 10", zombie);
        assertFacing(35, 20, zombie);

        double eyes = player.method_33571().field_1351;
        act("look_at", "'x': 10.5, 'y': " + eyes + ", 'z': 0.5", player);
        assertFacing(-90, 0, player);
        List<class_3244.PositionLookPacket> sent = player.field_13987.getSentPackets(class_3244.PositionLookPacket.class);
        assertEquals(-90, sent.get(sent.size() - 1).yaw(), 0.01);
        assertEquals(3, sent.get(sent.size() - 1).flags().size());
        act("look_at", "'x': 0, 'y': 0, 'z': 5, 'relative_to': 'self'", player);
        // Relative to self the target lies 5 blocks along +z at foot height 64, so pitch dips by
        // atan2(eyes - 64, 5).
        assertFacing(0, (float) Math.toDegrees(Math.atan2(eyes - 64, 5)), player);

        ApoliDataTypes.BIENTITY_ACTION.read(json("look_at", "")).accept(new class_3545<>(zombie, player));
        // The zombie at x 5.5 turns to the player with yaw 90; the eye anchor keeps pitch near 0,
        // while the feet anchor tilts it down past 10.
        assertEquals(90, zombie.method_36454(), 0.01);
        assertTrue(Math.abs(zombie.method_36455()) < 2);
        ApoliDataTypes.BIENTITY_ACTION.read(json("look_at", "'anchor': 'feet'")).accept(new class_3545<>(zombie, player));
        assertTrue(zombie.method_36455() > 10);
        server.stop();
    }

    /**
     * Yaw turns the short way and is added unwrapped; pitch is clamped; turns below min_step on both axes
     * and a negative max_step move nothing; a player is only sent a rotation when it changes.
     */
    @Test
    void turnRules() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc30b");
        class_1308 zombie = spawn(server, class_1299.field_6071, 5.5, 64, 0.5);
        act("set_rotation", "'yaw': 170, 'pitch': 120", zombie);
        assertFacing(170, 90, zombie);
        act("set_rotation", "'yaw': -170", zombie);
        // From 170 to -170 the short way is +20, added unwrapped to give 190.
        assertFacing(190, 90, zombie);
        act("set_rotation", "'yaw': 20, 'pitch': 0, 'max_step': -1", zombie);
        assertFacing(190, 90, zombie);
        act("set_rotation", "'yaw': -167, 'pitch': 87, 'min_step': 5", zombie);
        // -167 lies 3 degrees from 190 the short way and pitch 87 is 3 from 90; both are under
        // min_step 5, so nothing moves, while pitch 80 is 10 away and moves with yaw to 193.
        assertFacing(190, 90, zombie);
        act("set_rotation", "'yaw': -167, 'pitch': 80, 'min_step': 5", zombie);
        assertFacing(193, 80, zombie);

        int before = player.field_13987.getSentPackets(class_3244.PositionLookPacket.class).size();
        // The player already faces (0, 0), so neither call changes the rotation and no packet is
        // sent.
        act("set_rotation", "'yaw': 0, 'pitch': 0", player);
        act("set_rotation", "'pitch': 0, 'relative': true", player);
        assertEquals(before, player.field_13987.getSentPackets(class_3244.PositionLookPacket.class).size());
        server.stop();
    }
}
