/*
 * Checks the powertag command against the tag file in the commands test pack: list returns how
 * many tags or powers it shows, of returns how many tags name a power, and an unknown tag or power
 * gives 0.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PowerTagCommandTest {

    /** Tags from the data pack's tma_power_tags.json: listed, opened (patterns resolved to powers) and looked up by power. */
    @Test
    void tmaPowertag() {
        try (TestServer t = new TestServer("commands")) {
            assertEquals(2, t.run("tma powertag list"));
            assertEquals(1, t.run("tma powertag list cmdtest:movement"));
            assertEquals(1, t.run("tma powertag of cmdtest:bag"));
            assertEquals(0, t.run("tma powertag of cmdtest:none"));
            assertEquals(0, t.run("tma powertag list cmdtest:none"));
            assertEquals(List.of("2 power tags", "  cmdtest:movement: 1 power", "  cmdtest:storage: 1 power",
                    "cmdtest:movement: 1 power, written as cmdtest:jump/*, other:dash", "  cmdtest:jump/high",
                    "cmdtest:bag: cmdtest:storage", "cmdtest:none has no tags",
                    "No power tag cmdtest:none is defined in any data/<namespace>/tma_power_tags.json"), t.console());
        }
    }
}
