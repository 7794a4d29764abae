/*
 * Exercises the powerinv subcommands against an inventory power granted from the commands test
 * pack. Set, get and id read and write one slot, copy and move go between power slots and entity
 * slots, and clear empties one slot or the whole power; the second test walks each refusal.
 * Results are item counts, so 0 means empty or refused, and the console transcript is matched line
 * for line.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class PowerInvCommandTest {

    /** Slots of an origins:inventory power are set, read, copied and moved to and from other slots, and cleared. */
    @Test
    void tmaPowerinv() {
        try (TestServer t = new TestServer("commands")) {
            class_3222 alex = t.join("Alex");
            assertEquals(1, t.run("power grant Alex cmdtest:bag"));
            assertEquals(3, t.run("tma powerinv set Alex cmdtest:bag container.0 minecraft:stone 3"));
            assertEquals(3, t.run("tma powerinv get Alex cmdtest:bag container.0"));
            // The id subcommand returns the number that registry lookup gives for the stone item,
            // and prints the item's name.
            assertEquals(class_7923.field_41178.method_10206(class_1802.STONE), t.run("tma powerinv id Alex cmdtest:bag container.0"));
            // Copy leaves the 3 stone in container.0 and puts a copy in hotbar.1, which the
            // console calls slot 1.
            assertEquals(3, t.run("tma powerinv copy power Alex cmdtest:bag container.0 entity Alex hotbar.1"));
            assertEquals(3, t.run("tma powerinv move power Alex cmdtest:bag container.0 power Alex cmdtest:bag container.4"));
            // After the two moves container.0 and hotbar.1 are empty while container.4 and
            // container.2 each hold 3 stone.
            assertEquals(3, t.run("tma powerinv move entity Alex hotbar.1 power Alex cmdtest:bag container.2"));
            assertEquals(0, t.run("tma powerinv get Alex cmdtest:bag container.0"));
            assertEquals(0, alex.method_31548().method_5438(1).method_7947());
            // Clearing one slot returns the count removed, 3; clearing the whole power below
            // returns the number of stacks, 1, since only container.2 is left.
            assertEquals(3, t.run("tma powerinv clear Alex cmdtest:bag container.4"));
            assertEquals(1, t.run("tma powerinv clear Alex cmdtest:bag"));
            assertEquals(0, t.run("tma powerinv get Alex cmdtest:bag container.2"));
            assertEquals(List.of("Granted cmdtest:bag to 1 entity", "Set Alex's cmdtest:bag container.0 to 3 x [stone]",
                    "Alex's cmdtest:bag container.0: 3 x [stone]", "minecraft:stone",
                    "Copied Alex's cmdtest:bag container.0 to Alex's slot 1",
                    "Moved Alex's cmdtest:bag container.0 to Alex's cmdtest:bag container.4",
                    "Moved Alex's slot 1 to Alex's cmdtest:bag container.2", "Alex's cmdtest:bag container.0: empty",
                    "Cleared Alex's cmdtest:bag container.4", "Cleared 1 stack(s) from Alex's cmdtest:bag",
                    "Alex's cmdtest:bag container.2: empty"), t.console());
        }
    }

    /** Each way a slot can't be used is refused with its own message; a move never overwrites and skips an empty source. */
    @Test
    void slotErrors() {
        try (TestServer t = new TestServer("commands")) {
            t.join("Alex");
            t.join("Bob");
            t.run("power grant Alex cmdtest:bag");
            t.run("power grant Alex cmdtest:jump/high");
            t.run("tma powerinv set Alex cmdtest:bag container.0 minecraft:stone");
            t.run("tma powerinv set Alex cmdtest:bag container.1 minecraft:apple");
            // Discards the setup lines so only the refusal messages remain to be matched.
            t.console();
            for (String command : List.of("get Alex cmdtest:bag container.5", "set Alex cmdtest:bag container.9 minecraft:apple",
                    "copy entity Alex container.50 power Alex cmdtest:bag container.0", "get Bob cmdtest:bag container.0",
                    "get Alex cmdtest:jump/high container.0", "clear Alex cmdtest:nothing",
                    "move power Alex cmdtest:bag container.0 power Alex cmdtest:bag container.1",
                    "move power Alex cmdtest:bag container.3 entity Alex hotbar.0")) {
                assertEquals(0, t.run("tma powerinv " + command));
            }
            // The bag has five slots, container.0 to container.4, so 5 and 9 fall outside it.
            assertEquals(List.of("Slot 5 is outside cmdtest:bag, which has slots container.0 to container.4",
                    "Slot 9 is outside cmdtest:bag, which has slots container.0 to container.4", "Alex has no slot 50",
                    "Bob doesn't have the power cmdtest:bag", "cmdtest:jump/high isn't an origins:inventory power",
                    "Unknown power: cmdtest:nothing", "Destination slot isn't empty; move won't overwrite items",
                    "Nothing to move: Alex's cmdtest:bag container.3 is empty"), t.console());
            // container.0 still holds its single stone, so the refused move onto container.1 left
            // the source untouched.
            assertEquals(1, t.run("tma powerinv get Alex cmdtest:bag container.0"));
        }
    }
}
