package net.talsara.overgrown;

import static net.talsara.Json.action;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.apace100.apoli.networking.ModPacketsC2S;
import java.util.Set;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2540;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_5498;
import net.minecraft.class_742;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import net.talsara.mixin.KeyMappingAccessor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Client effects of the mod's actions and powers: an in-process client plays as Alex. */
class ClientInputTest {
    MinecraftServer server;
    class_3222 alex;
    class_310 client;

    @BeforeEach
    void start() {
        server = Json.start();
        alex = server.createPlayer("Alex");
        client = class_310.start(alex);
    }

    @AfterEach
    void stop() {
        client.disconnect();
        server.stop();
    }

    /** How far the client player's yaw and pitch turn for a mouse move of 10 on both axes. */
    float[] turn() {
        class_742 player = client.field_1724;
        float yaw = player.method_36454(), pitch = player.method_36455();
        player.method_5872(10, 10);
        return new float[] {player.method_36454() - yaw, player.method_36455() - pitch};
    }

    /** modify_cursor_speed halves horizontal turning; set_cursor_speed quadruples vertical turning until it runs out. */
    @Test
    void cursorSpeed() {
        assertEquals(1, server.runCommand("power grant Alex act:slow_cursor"));
        assertEquals(0.75f, turn()[0], 1e-4);
        assertEquals(1.5f, turn()[1], 1e-4);

        action("{'type': 'too-many-attributes:set_cursor_speed', 'multiplier': 4, 'horizontal': false, 'duration': 5}").accept(alex);
        client.tick();
        assertEquals(0.75f, turn()[0], 1e-4);
        assertEquals(6f, turn()[1], 1e-4);
        server.tick(5);
        client.tick();
        assertEquals(1.5f, turn()[1], 1e-4);
    }

    /** modify_fov halves the FOV multiplier (subject to the FOV effect scale); set_fov that ignores the scale halves it again. */
    @Test
    void fov() {
        assertEquals(1, server.runCommand("power grant Alex act:narrow_fov"));
        assertEquals(0.5f, client.field_1724.method_3118());
        client.field_1690.fovEffectScale = 0;
        assertEquals(1f, client.field_1724.method_3118());

        action("{'type': 'too-many-attributes:set_fov', 'multiplier': 0.5, 'affected_by_fov_effect_scale': false}").accept(alex);
        client.tick();
        assertEquals(0.25f, client.field_1724.method_3118());
    }

    /** set_perspective switches the client's camera to third person front, which the perspective condition sees. */
    @Test
    void setPerspective() {
        action("{'type': 'too-many-attributes:set_perspective', 'perspective': 'THIRD_PERSON_FRONT'}").accept(alex);
        client.tick();
        assertEquals(class_5498.THIRD_PERSON_FRONT, client.field_1690.method_31044());
        assertTrue(Json.condition("{'type': 'too-many-attributes:perspective', 'perspective': 'THIRD_PERSON'}").test(alex));
        assertFalse(Json.condition("{'type': 'too-many-attributes:perspective', 'perspective': 'FIRST_PERSON'}").test(alex));
    }

    static void useActivePowers(class_3222 player, String key) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10804(1);
        buf.method_10814(key);
        ServerPlayNetworking.receive(player, ModPacketsC2S.USE_ACTIVE_POWERS, buf);
    }

    /**
     * force_key_pressed holds the client's jump key for its duration (one click), the client reports it held; forced on a
     * zombie it uses the zombie's jump power; prevent_key_press keeps Apoli's active-power packet from using Alex's.
     */
    @Test
    void forceKeyPressed() {
        class_304 jump = KeyMappingAccessor.tma$all().get("key.jump");
        action("{'type': 'too-many-attributes:force_key_pressed', 'key': 'key.jump', 'duration': 2}").accept(alex);
        client.tick();
        assertTrue(jump.method_1434());
        assertTrue(jump.method_1436());
        assertFalse(jump.method_1436());
        server.tick();
        assertEquals(Set.of("key.jump"), Keys.held(alex));
        client.tick();
        assertFalse(jump.method_1434());

        class_1308 zombie = Json.mob(class_1299.field_6071, alex, 2);
        assertEquals(1, server.runCommand("power grant " + zombie.method_5667() + " act:jump_turns"));
        action("{'type': 'too-many-attributes:force_key_pressed', 'key': 'key.jump'}").accept(zombie);
        server.tick();
        assertEquals(90f, zombie.method_36454());

        assertEquals(1, server.runCommand("power grant Alex act:jump_turns"));
        assertEquals(1, server.runCommand("power grant Alex act:no_jump"));
        useActivePowers(alex, "key.jump");
        assertEquals(0f, alex.method_36454());
        assertEquals(1, server.runCommand("power revoke Alex act:no_jump"));
        useActivePowers(alex, "key.jump");
        assertEquals(90f, alex.method_36454());
    }

    static class_2540 ints(int... values) {
        class_2540 buf = PacketByteBufs.create();
        for (int value : values) buf.method_10804(value);
        return buf;
    }

    /**
     * A timed value of the wrong length falls back to the default; set_cursor_speed clamps a negative multiplier to 0 and
     * reset restores 1; set_fov at 1 never ignores the effect scale; perspectives out of range from either side are
     * ignored; re-forcing a key never shortens its hold and a release drops it at once.
     */
    @Test
    void clientValuesPerspectivesAndForcedKeys() {
        action("{'type': 'too-many-attributes:set_cursor_speed', 'multiplier': 2}").accept(alex);
        client.tick();
        assertEquals(3f, turn()[0], 1e-4);
        class_2540 shortPayload = ints(1);
        shortPayload.writeDouble(4);
        ServerPlayNetworking.send(alex, CursorSpeed.CHANNEL, shortPayload);
        client.tick();
        assertEquals(1.5f, turn()[0], 1e-4);
        action("{'type': 'too-many-attributes:set_cursor_speed', 'multiplier': -1}").accept(alex);
        client.tick();
        assertEquals(0f, turn()[1], 1e-4);
        action("{'type': 'too-many-attributes:set_cursor_speed', 'multiplier': 3, 'reset': true}").accept(alex);
        client.tick();
        assertEquals(1.5f, turn()[1], 1e-4);

        assertEquals(1, server.runCommand("power grant Alex act:narrow_fov"));
        client.field_1690.fovEffectScale = 0;
        action("{'type': 'too-many-attributes:set_fov', 'multiplier': 0.5, 'affected_by_fov_effect_scale': false}").accept(alex);
        action("{'type': 'too-many-attributes:set_fov', 'affected_by_fov_effect_scale': false}").accept(alex);
        client.tick();
        assertEquals(1f, client.field_1724.method_3118());

        ServerPlayNetworking.send(alex, Perspective.CHANNEL, ints(3));
        ServerPlayNetworking.receive(alex, Perspective.REPORT_CHANNEL, ints(-1));
        client.tick();
        assertEquals(class_5498.FIRST_PERSON, client.field_1690.method_31044());
        assertEquals(Perspective.Mode.FIRST_PERSON, Perspective.of(alex));

        class_304 jump = KeyMappingAccessor.tma$all().get("key.jump");
        action("{'type': 'too-many-attributes:force_key_pressed', 'key': 'key.jump', 'duration': 5}").accept(alex);
        action("{'type': 'too-many-attributes:force_key_pressed', 'key': 'key.jump', 'duration': 2}").accept(alex);
        for (int i = 0; i < 4; i++) client.tick();
        assertTrue(jump.method_1434());
        action("{'type': 'too-many-attributes:force_key_pressed', 'key': 'key.jump', 'release': true}").accept(alex);
        client.tick();
        assertFalse(jump.method_1434());
    }
}
