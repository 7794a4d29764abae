/*
 * Checks the radius field on the origins:raycast condition and action. A positive radius widens
 * entity hits beside the ray, and a negative radius keeps the stock picking. A bientity condition
 * can reject the nearest widened hit. Hits from the action are seen through the
 * too-many-attributes:aggro_at bientity action, which makes a hit wolf's method_5968 value become
 * the caster.
 */
package net.talsara.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import org.junit.jupiter.api.Test;

class WideRaycastTest {
    /**
     * Left without its closing brace so each use can append more fields and then the brace;
     * distance 8 with block false.
     */
    static final String RAY = "{'type': 'origins:raycast', 'distance': 8, 'block': false";

    /** A wolf 0.8 blocks beside Alex's line of sight is missed by Apoli's raycast, and hit with a radius of 1. */
    @Test
    void raycastRadius() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        try {
            class_1429.Wolf wolf = class_1299.WOLF.method_5883(server.method_30002());
            wolf.method_5814(1.6, 64, 5.5);
            server.method_30002().method_8649(wolf);
            // Without a radius the raycast misses the wolf at x 1.6, z 5.5, and with radius 1 it
            // hits.
            assertFalse(Json.condition(RAY + "}").test(alex));
            assertTrue(Json.condition(RAY + ", 'radius': 1}").test(alex));

            String aggro = ", 'bientity_action': {'type': 'too-many-attributes:aggro_at'}";
            Json.action(RAY + aggro + "}").accept(alex);
            // The same miss leaves the wolf's method_5968 null, and only the radius-1 action sets
            // it to alex.
            assertNull(wolf.method_5968());
            Json.action(RAY + aggro + ", 'radius': 1}").accept(alex);
            assertEquals(alex, wolf.method_5968());
        } finally {
            server.stop();
        }
    }

    /**
     * Spawns a wolf at height 64 with the yaw passed to method_5808, so each test can choose which
     * way a wolf faces.
     */
    static class_1429.Wolf wolf(MinecraftServer server, double x, double z, float yaw) {
        class_1429.Wolf wolf = class_1299.WOLF.method_5883(server.method_30002());
        wolf.method_5808(x, 64, z, yaw, 0);
        server.method_30002().method_8649(wolf);
        return wolf;
    }

    /**
     * A negative radius keeps stock picking; the nearest widened box wins unless the bientity condition turns it down;
     * a widened box around the ray's start is hit first, even behind the caster.
     */
    @Test
    void wideRaycastNearestFilteredAndInside() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        try {
            class_1429.Wolf near = wolf(server, 1.6, 3.5, 0);
            // near is given yaw 0 and far yaw 180, and the is_observed_by condition below accepts
            // only far.
            class_1429.Wolf far = wolf(server, 1.6, 6.5, 180);
            assertFalse(Json.condition(RAY + ", 'radius': -1}").test(alex));
            String aggro = ", 'radius': 1, 'bientity_action': {'type': 'too-many-attributes:aggro_at'}";
            // The condition turns down the nearer hit, so the action skips near and aggroes far.
            Json.action(RAY + aggro + ", 'bientity_condition': {'type': 'too-many-attributes:is_observed_by'}}").accept(alex);
            assertNull(near.method_5968());
            assertEquals(alex, far.method_5968());
            Json.action(RAY + aggro + "}").accept(alex);
            assertEquals(alex, near.method_5968());

            // behind sits at z -0.5, behind the caster, yet its widened box around the ray's start
            // is hit before near.
            class_1429.Wolf behind = wolf(server, 1.0, -0.5, 0);
            Json.action(RAY + aggro + "}").accept(alex);
            assertEquals(alex, behind.method_5968());
        } finally {
            server.stop();
        }
    }
}
