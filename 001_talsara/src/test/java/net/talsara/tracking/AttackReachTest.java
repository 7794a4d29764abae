/*
 * Checks that a real player attack records the reach that the last_attack_reach condition
 * compares. It does this by placing a zombie a known distance from the player's eyes and calling
 * method_7324 on it once.
 */
package net.talsara.tracking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.util.function.Predicate;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class AttackReachTest {

    /** A player's attack records the distance from its eyes to the target, which last_attack_reach reads. */
    @Test
    void lastAttackReachReadsTheReachOfARealAttack() {
        FabricLoaderImpl.INSTANCE.boot(false);
        MinecraftServer server = new MinecraftServer();
        server.start();
        class_3222 dana = server.createPlayer("Dana");
        class_243 eyes = dana.method_33571();
        class_1308 zombie = class_1299.field_6071.method_5883(server.method_30002());
        // The zombie is offset 3 along x and 4 along z from the eyes, at eye height, so the
        // recorded distance is the 3-4-5 value 5.0.
        zombie.method_5814(eyes.field_1352 + 3, eyes.field_1351, eyes.field_1350 + 4);
        server.method_30002().method_8649(zombie);
        Predicate<class_1297> longReach = ApoliDataTypes.ENTITY_CONDITION.read(JsonParser.parseString(
                "{\"type\": \"too-many-attributes:last_attack_reach\", \"comparison\": \">\", \"compare_to\": 4.5}"));
        // Before any attack the condition fails against 4.5; after method_7324 on the zombie,
        // AttackReachTracker holds 5.0 and the condition passes.
        assertFalse(longReach.test(dana));

        dana.method_7324(zombie);
        assertEquals(5.0, AttackReachTracker.get(dana), 1e-9);
        assertTrue(longReach.test(dana));
        server.stop();
    }
}
