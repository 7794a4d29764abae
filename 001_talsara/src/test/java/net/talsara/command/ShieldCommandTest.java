/*
 * Checks that disableshield acts only on targets currently blocking with a shield. Alex is given a
 * shield and made to use it while Bob is not, and the test reads the cooldown, the blocking state
 * and the status packets Bob received.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2663;
import net.minecraft.class_3222;
import net.talsara.power.TmaItemCooldowns;

import org.junit.jupiter.api.Test;

class ShieldCommandTest {

    /** Only targets blocking with a shield get it put on cooldown, lowered, and the shield-break status shown to watchers. */
    @Test
    void disableshield() {
        try (TestServer t = new TestServer()) {
            class_3222 alex = t.join("Alex");
            class_3222 bob = t.join("Bob");
            alex.equipStack(class_1304.field_6171, new class_1799(class_1802.field_8255, 1));
            alex.setCurrentHand(class_1304.field_6171);
            // Returns 1 out of the 2 players @a matches, since only Alex is blocking.
            assertEquals(1, t.run("disableshield @a 40"));
            assertEquals(40, TmaItemCooldowns.ticksRemaining(alex, class_1802.field_8255));
            assertFalse(alex.method_6039());
            // Bob receives exactly one status packet about Alex, with status 30.
            assertEquals(List.of(30), bob.field_13987.getSentPackets(class_2663.class).stream()
                    .filter(p -> p.entityId() == alex.method_5628()).map(p -> (int) p.status()).toList());
            // 0 is below the argument's minimum of 1, so the parser rejects it, the command
            // returns 0 and the error lines reach the console.
            assertEquals(0, t.run("disableshield Alex 0"));
            assertEquals(List.of("Disabled shield for 1 of 2 target(s).", "Integer must not be less than 1, found 0",
                    "...ield Alex 0<--[HERE]"), t.console());
        }
    }
}
