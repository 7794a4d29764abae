package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class WithCommandTest {

    /**
     * The command is filled in per target from its variables and run as that target, results summed;
     * a target that can't fill it in stops the whole run before anything is dispatched.
     */
    @Test
    void tmaWith() {
        try (TestServer t = new TestServer("commands")) {
            t.join("Alex");
            t.join("Bob");
            assertEquals(1, t.run("power grant Alex cmdtest:jump/high"));
            assertEquals(6, t.run("tma with Alex tma global set h ${height * 3}"));
            assertEquals(0, t.run("tma with @a tma global set h ${height}"));
            assertEquals(6, t.run("tma global get h"));
            assertEquals(1, t.run("power grant Bob cmdtest:jump/high"));
            assertEquals(4, t.run("tma with @a tma global set h ${height}"));
            assertEquals(List.of("Granted cmdtest:jump/high to 1 entity", "Set global too-many-attributes:h to 6",
                    "Couldn't fill in the command for Bob: in ${height}: cannot find variable height on this entity"
                            + " (no too-many-attributes:variables, global_variables or list power it holds declares it)",
                    "too-many-attributes:h = 6", "Granted cmdtest:jump/high to 1 entity",
                    "Set global too-many-attributes:h to 2", "Set global too-many-attributes:h to 2"), t.console());
        }
    }
}
