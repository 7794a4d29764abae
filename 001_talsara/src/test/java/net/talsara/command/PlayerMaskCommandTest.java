package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Set;

import net.minecraft.class_2703;
import net.minecraft.class_3222;
import net.minecraft.class_5900;
import net.talsara.tracking.PlayerMaskTracker;

import org.junit.jupiter.api.Test;

class PlayerMaskCommandTest {

    /** For each tab-list "listed" update the viewer got: the listed flags it carried, in order. */
    private static List<Boolean> listed(class_3222 viewer) {
        // Only updates carrying the listed action count; each adds the flags of all its entries,
        // so the result keeps the order the flags were sent in.
        return viewer.field_13987.getSentPackets(class_2703.class).stream()
                .filter(p -> p.method_46327().contains(class_2703.class_5893.field_40700))
                .flatMap(p -> p.method_46329().stream()).map(class_2703.class_2705::comp_1108).toList();
    }

    /** The members the viewer was told to put in mask (obfuscated-name) teams. */
    private static List<String> maskTeamMembers(class_3222 viewer) {
        return viewer.field_13987.getSentPackets(class_5900.class).stream()
                .filter(p -> PlayerMaskTracker.isMaskTeam(p.method_34177())).flatMap(p -> p.method_34178().stream()).toList();
    }

    /** Hiding and obfuscating reach only the chosen viewers as rewritten packets until shown or unobfuscated again. */
    @Test
    void tmaObfuscateTablistLocator() {
        try (TestServer t = new TestServer()) {
            class_3222 alex = t.join("Alex");
            class_3222 bob = t.join("Bob");
            class_3222 cara = t.join("Cara");
            // Join-time tab-list and team packets are cleared so both helpers start from empty.
            bob.field_13987.clearSentPackets();
            cara.field_13987.clearSentPackets();
            assertEquals(1, t.run("tma tablist hide Alex viewers Bob"));
            assertEquals(1, t.run("tma obfuscate @a[name=Alex] duration 3 viewers Cara"));
            assertEquals(1, t.run("tma locator hide Alex"));
            t.server.tick();
            assertEquals(List.of(false), listed(bob));
            // Cara is outside the hide's viewers and gets no listed update at all.
            assertEquals(List.of(), listed(cara));
            assertEquals(List.of("Alex"), maskTeamMembers(cara));
            assertEquals(List.of(), maskTeamMembers(bob));
            // With no viewers clause the locator hide reaches Bob as well.
            assertEquals(Set.of(alex.method_5667()), PlayerMaskTracker.stateFor(bob).locatorHidden());

            assertEquals(1, t.run("tma tablist show @a"));
            assertEquals(1, t.run("tma unobfuscate @a"));
            assertEquals(1, t.run("tma locator show Alex"));
            t.server.tick();
            // The earlier false is still in the recorded packets; showing again adds a true after
            // it.
            assertEquals(List.of(false, true), listed(bob));
            // With all three reversed the tracker reports nothing active.
            assertFalse(PlayerMaskTracker.active());
            assertEquals(List.of("Hid from the tab list: Alex for 1 viewer(s)",
                    "Obfuscated the name of Alex for 1 viewer(s) for 3 ticks", "Hid from the locator bar: Alex",
                    "Showing in the tab list again: 1 player(s)", "Stopped obfuscating 1 player(s)",
                    "Showing on the locator bar again: 1 player(s)"), t.console());
        }
    }
}
