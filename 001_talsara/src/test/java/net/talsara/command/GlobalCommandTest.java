/*
 * Tests tma global, which stores typed values under namespaced keys; an unnamespaced key falls
 * into too-many-attributes. The tests cover set, get, list, delete, age tracking through server
 * ticks, namespace locks checked against the powers the writer holds, and pruning by age or key
 * prefix.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class GlobalCommandTest {

    /** Globals set from literals keep their type; get, list and delete show and remove them. */
    @Test
    void tmaGlobal() {
        try (TestServer t = new TestServer()) {
            // Setting an int returns the value itself, 3, and setting a string returns 1.
            assertEquals(3, t.run("tma global set lives 3"));
            assertEquals(1, t.run("tma global set mypack:motto \"hold fast\""));
            // lives already holds an int, so a string is refused with a type error and the result
            // is 0.
            assertEquals(0, t.run("tma global set lives \"many\""));
            // Five ticks pass so that the listings report "written 5 ticks ago".
            t.server.tick(5);
            assertEquals(3, t.run("tma global get lives"));
            // List and prefix list return how many globals they matched.
            assertEquals(2, t.run("tma global list"));
            assertEquals(1, t.run("tma global list mypack:mo"));
            assertEquals(1, t.run("tma global delete lives"));
            assertEquals(0, t.run("tma global get lives"));
            assertEquals(List.of("Set global too-many-attributes:lives to 3", "Set global mypack:motto to \"hold fast\"",
                    "incompatible types: String cannot be converted to int when assigning global too-many-attributes:lives",
                    "too-many-attributes:lives = 3", "2 globals",
                    "  mypack:motto [String] = \"hold fast\", written 5 ticks ago",
                    "  too-many-attributes:lives [int] = 3, written 5 ticks ago",
                    "1 global starting with mypack:mo", "  mypack:motto [String] = \"hold fast\", written 5 ticks ago",
                    "Deleted global too-many-attributes:lives", "There's no global too-many-attributes:lives"), t.console());
        }
    }

    /**
     * A global locked to a namespace can only be changed by entities holding a power in it (commands always can),
     * until unlocked; prune drops globals by age or by key prefix.
     */
    @Test
    void locksAndPrune() {
        // The "commands" pack supplies the cmdtest powers used for the lock.
        try (TestServer t = new TestServer("commands")) {
            class_3222 alex = t.join("Alex");
            class_3222 bob = t.join("Bob");
            Consumer<class_1297> raise = ApoliDataTypes.ENTITY_ACTION.read(JsonParser.parseString(
                    "{\"type\": \"too-many-attributes:modify_global\", \"key\": \"bond\", \"operation\": \"add\", \"value\": \"1\"}"));
            assertEquals(1, t.run("power grant Alex cmdtest:jump/high"));
            // Locking a global that doesn't exist yet fails and returns 0.
            assertEquals(0, t.run("tma global lock bond cmdtest"));
            assertEquals(1, t.run("tma global set bond 1"));
            assertEquals(1, t.run("tma global lock bond cmdtest"));
            // Bob holds no cmdtest power, so his add is refused; Alex holds cmdtest:jump/high, so
            // 1 + 1 = 2.
            raise.accept(bob);
            raise.accept(alex);
            assertEquals(2, t.run("tma global get bond"));
            assertEquals(1, t.run("tma global unlock bond"));
            // Once unlocked, Bob's add goes through: 2 + 1 = 3.
            raise.accept(bob);
            assertEquals(3, t.run("tma global get bond"));

            t.server.tick(10);
            assertEquals(1, t.run("tma global set bonded 1"));
            assertEquals(1, t.run("tma global set other 1"));
            // bond is 10 ticks old and the other two are new, so a threshold of 11 prunes nothing
            // while 10 prunes bond, an age equal to the threshold counting.
            assertEquals(0, t.run("tma global prune --older-than 11"));
            assertEquals(1, t.run("tma global prune --older-than 10"));
            // With bond gone, the prefix matches only bonded, leaving just other.
            assertEquals(1, t.run("tma global prune bond"));
            assertEquals(1, t.run("tma global list"));
        }
    }
}
