/*
 * Tests the set_tick_rate entity action, which changes how often one entity's own tick runs, by
 * counting ticks across server and client loops. ticksOver reads the entity's field_6012 before
 * and after n loop calls. rate builds the action from JSON fields and runs it, and later calls act
 * on the state left by earlier ones, which the step, sprint and freeze sequence relies on.
 * TickRates.describe and effectiveRate read that state back, and describe gives null when nothing
 * is set.
 */
package net.talsara.overgrown;

import static net.talsara.Json.action;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1297;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2824;
import net.minecraft.class_2886;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3445;
import net.minecraft.class_636;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import org.junit.jupiter.api.Test;

class TickRateTest {
    /** Ticks the entity ran over n server ticks (and n client ticks, for its client copy). */
    static int ticksOver(int n, class_1297 entity, Runnable tick) {
        // The difference in field_6012 is how many of the n loop calls actually ticked this
        // entity.
        int before = entity.field_6012;
        for (int i = 0; i < n; i++) tick.run();
        return entity.field_6012 - before;
    }

    static void rate(class_1297 entity, String fields) {
        action("{'type': 'too-many-attributes:set_tick_rate', " + fields + "}").accept(entity);
    }

    /**
     * set_tick_rate 10 makes a zombie tick half as often on the server and on the client; a frozen player neither ticks
     * nor gets an attack through.
     */
    @Test
    void setTickRate() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_310 client = class_310.start(alex);
        try {
            class_1308 zombie = Json.mob(class_1299.field_6071, alex, 2);
            rate(zombie, "'rate': 10");
            // Rate 10 against the default of 20: 20 loop ticks give 20 × 10 / 20 = 10 entity ticks
            // on the server and the same on the client.
            assertEquals(10, ticksOver(20, zombie, server::tick));
            // The client copy is looked up by the server entity's id, so this passes only if the
            // rate reached the client.
            assertEquals(10, ticksOver(20, client.world.getEntityById(zombie.method_5628()), client::tick));

            rate(alex, "'frozen': true");
            // The play-time stat staying unchanged over five server ticks is the sign that the
            // frozen player did not tick.
            int played = alex.method_14248().method_15025(class_3445.PLAY_TIME);
            server.tick(5);
            assertEquals(played, alex.method_14248().method_15025(net.minecraft.class_3445.PLAY_TIME));
            // Frozen Alex sends an attack packet at the zombie, and no damage is recorded on it
            // afterwards.
            alex.field_13987.method_12062(new class_2824(zombie.method_5628(), false, null, null));
            assertFalse(Json.condition("{'type': 'too-many-attributes:last_damage_amount', 'comparison': '>', 'compare_to': 0}")
                    .test(zombie));
        } finally {
            client.disconnect();
            server.stop();
        }
    }

    /**
     * Rates above 20 add ticks and clamp to 0..100; steps run while frozen, sprint discards steps, freezing ends a sprint
     * and unfreezing drops steps; 20 is the default; players run at 20 at most; a duration and reset end the state.
     */
    @Test
    void rateStepSprintAndFreeze() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        try {
            class_1308 zombie = Json.mob(class_1299.field_6071, alex, 2);
            rate(zombie, "'rate': 30");
            // 30 gives 30 ticks in 20; 150 is clamped to 100 and -5 to 0.
            assertEquals(30, ticksOver(20, zombie, server::tick));
            rate(zombie, "'rate': 150");
            assertEquals(100, ticksOver(20, zombie, server::tick));
            rate(zombie, "'rate': -5");
            assertEquals(0, ticksOver(5, zombie, server::tick));
            // Frozen with 3 steps, the zombie ticks 3 times in 10 loop ticks and then stops.
            rate(zombie, "'rate': 20, 'frozen': true, 'step': 3");
            assertEquals(3, ticksOver(10, zombie, server::tick));
            // Sprint 4 while frozen still runs 4 ticks. With step 5 and sprint 2 together, only
            // the sprint's 2 run, because sprint discards the steps.
            rate(zombie, "'sprint': 4");
            assertEquals(4, ticksOver(10, zombie, server::tick));
            rate(zombie, "'step': 5, 'sprint': 2");
            assertEquals(2, ticksOver(10, zombie, server::tick));
            // Freezing after sprint 5 yields no ticks, so the sprint ended. Steps added before
            // unfreezing leave no state at all.
            rate(zombie, "'sprint': 5");
            rate(zombie, "'frozen': true");
            assertEquals(0, ticksOver(5, zombie, server::tick));
            rate(zombie, "'step': 5");
            rate(zombie, "'frozen': false");
            assertNull(TickRates.describe(zombie));

            // Alex asks for 40 but players are held to 20. describe keeps the requested 40 first
            // and the 5-tick duration last, and the state is gone after those 5 ticks.
            rate(alex, "'rate': 40, 'duration': 5");
            assertEquals(20, TickRates.effectiveRate(alex));
            assertArrayEquals(new int[] {40, 0, 0, 0, 5}, TickRates.describe(alex));
            server.tick(5);
            assertNull(TickRates.describe(alex));
            rate(zombie, "'frozen': true");
            // reset clears the zombie's freeze, so TickRates reports idle and the zombie ticks
            // once per loop tick again.
            rate(zombie, "'reset': true");
            assertTrue(TickRates.idle());
            assertEquals(1, ticksOver(1, zombie, server::tick));
        } finally {
            server.stop();
        }
    }

    /**
     * A stopped rider still follows its mount; a stopped zombie's client copy keeps its pose; a stopped player can't use
     * an item, isn't kicked for floating, and their client doesn't let go of the item in use.
     */
    @Test
    void stoppedEntitiesStayPut() {
        MinecraftServer server = Json.start();
        class_3222 alex = server.createPlayer("Alex");
        class_310 client = class_310.start(alex);
        try {
            class_1308 zombie = Json.mob(class_1299.field_6071, alex, 2);
            class_1429 pig = Json.mob(class_1299.PIG, alex, 2);
            // The zombie rides the pig and is then stopped; moving the pig to x 10 still brings
            // the zombie there, though it runs no tick.
            zombie.startRiding(pig);
            rate(zombie, "'rate': 0");
            pig.method_5814(10, 64, 0);
            assertEquals(0, ticksOver(1, zombie, server::tick));
            assertEquals(10, zombie.method_23317());

            class_1309 seen = (class_1309) client.world.getEntityById(zombie.method_5628());
            // The value written through method_5636 on the client copy is still 30 in field_6220
            // after a client tick in which the copy did not tick.
            seen.method_5636(30);
            assertEquals(0, ticksOver(1, seen, client::tick));
            assertEquals(30, seen.field_6220);

            rate(alex, "'frozen': true");
            alex.equipStack(class_1304.field_6173, new class_1799(class_1802.field_8255, 1));
            // Frozen Alex holds the item and sends a use packet, yet method_6039 stays false.
            alex.field_13987.method_12065(new class_2886(class_1268.MAIN_HAND));
            assertFalse(alex.method_6039());
            // Alex is lifted to y 80 and left for 100 ticks, and method_14239 stays false.
            alex.method_5814(0.5, 80, 0.5);
            server.tick(100);
            assertFalse(alex.method_14239());

            // On the client, the local player's item use set here is still active after
            // method_2897 on a new class_636 is called with that player.
            client.tick();
            client.field_1724.equipStack(class_1304.field_6173, new class_1799(class_1802.field_8255, 1));
            client.field_1724.setCurrentHand(class_1304.field_6173);
            new class_636().method_2897(client.field_1724);
            assertTrue(client.field_1724.method_6039());
        } finally {
            client.disconnect();
            server.stop();
        }
    }
}
