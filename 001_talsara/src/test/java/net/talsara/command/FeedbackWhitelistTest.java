/*
 * Checks the whitelistFeedback game rule: how its value is parsed into names, and which players
 * then receive command feedback, both their own and the operator broadcasts of other players'
 * commands.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class FeedbackWhitelistTest {

    /**
     * With names in the rule (any case, spaces or commas, "none" skipped) only those players get command feedback,
     * their own or broadcast to operators; "none" lets everyone have it again.
     */
    @Test
    void whitelistFeedback() {
        try (TestServer t = new TestServer()) {
            class_3222 alex = t.join("Alex");
            class_3222 bob = t.join("Bob");
            class_3222 cara = t.join("Cara");
            for (class_3222 player : List.of(alex, bob, cara)) player.field_13987.clearSentPackets();
            // Commas and runs of spaces split names, "none" is dropped and ALEX repeats alex
            // regardless of case, leaving "alex Bob"; the result is that count, 2.
            assertEquals(2, t.run("gamerule whitelistFeedback alex,  Bob none ALEX"));
            // Cara isn't listed, so her own feedback is withheld, but Alex, who is listed, still
            // receives the broadcast of her command.
            assertEquals(1, t.runAs(cara, "tma global set x 1"));
            assertEquals(2, t.runAs(alex, "tma global set y 2"));
            // Setting "none" leaves 0 names, and every player gets feedback again.
            assertEquals(0, t.run("gamerule whitelistFeedback none"));
            assertEquals(3, t.runAs(cara, "tma global set z 3"));
            assertEquals(List.of("[Server: Gamerule whitelistFeedback is now set to: alex Bob]",
                    "[Cara: Set global too-many-attributes:x to 1]",
                    "Set global too-many-attributes:y to 2", "[Server: Gamerule whitelistFeedback is now set to: none]",
                    "[Cara: Set global too-many-attributes:z to 3]"), TestServer.messages(alex, false));
            // Cara sees nothing from the time she was left out, only the change to none and her
            // own later command.
            assertEquals(List.of("[Server: Gamerule whitelistFeedback is now set to: none]", "Set global too-many-attributes:z to 3"),
                    TestServer.messages(cara, false));
            assertEquals(List.of("Gamerule whitelistFeedback is now set to: alex Bob",
                    "Gamerule whitelistFeedback is now set to: none"), t.console());
        }
    }
}
