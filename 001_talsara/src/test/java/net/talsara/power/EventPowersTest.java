/*
 * Runs the event-driven powers of the "powers" data pack on a started test server and checks what
 * their actions write to the shared TestPowers.LOG or send over each player's connection. Each
 * test grants powers with grant, triggers events through player, mob or connection calls, and
 * asserts the exact log order or the captured packets. Log entries appear in the order the events
 * fire, so reordering steps changes the expected list.
 */
package net.talsara.power;

import static net.talsara.TestPowers.LOG;
import static net.talsara.TestPowers.grant;
import static net.talsara.Json.mob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2703;
import net.minecraft.class_3222;
import net.minecraft.class_7438;
import net.minecraft.class_7439;
import net.minecraft.server.MinecraftServer;
import net.talsara.TestPowers;
import net.talsara.tracking.PlayerMaskTracker;

import org.junit.jupiter.api.Test;

/** Event, chat, kill-message, signal and mask powers from the "powers" data pack, driven by the server stand-in. */
class EventPowersTest {

    /**
     * Reads the JSON with Apoli's entity action data type, as a power file's entity_action field
     * is read, so tests can fire emit_signal and tablist actions directly on an entity.
     */
    private static Consumer<class_1297> action(String json) {
        return ApoliDataTypes.ENTITY_ACTION.read(JsonParser.parseString(json));
    }

    private static List<String> chat(class_3222 player) {
        return player.field_13987.getSentPackets(class_7439.class).stream().map(p -> p.comp_763().getString()).toList();
    }

    /** Leaving, joining again (with the saved powers), sleeping, seeing a mob, dying to it, and a mob converting each run the holder's actions. */
    @Test
    void eventPowers() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        for (String power : List.of("on_death", "on_join", "on_leave", "on_sleep", "on_track")) grant(server, alex, "test:" + power);

        // The data is saved before disconnecting so the player rebuilt below carries the powers
        // granted to the old object; without it the join would find no on_join power and "joined
        // Alex" would not be logged.
        class_2487 saved = alex.method_5647(new class_2487());
        alex.field_13987.disconnect(class_2561.method_43470("bye"));
        // The new player object shares the old profile, and its powers come only from the saved
        // data loaded next, which must happen before the connect call fires on_join.
        alex = new class_3222(server, server.method_30002(), alex.method_7334());
        alex.method_5651(saved);
        server.method_3760().method_14570(new class_2535(), alex);
        alex.sleep(new class_2338(0, 64, 0));
        // Spawning the zombie 3 blocks from Alex makes Alex start tracking it, logging "tracks
        // Alex>zombie" with Alex as actor and the zombie as target.
        class_1314.Zombie zombie = mob(class_1299.field_6071, alex, 3);
        alex.method_5643(new class_1282("mob", zombie, zombie), 100);
        grant(server, zombie, "test:on_convert");
        // The conversion makes a pig that Alex tracks first ("tracks Alex>pig"), then the zombie's
        // on_convert logs with the zombie as actor and the pig as target.
        zombie.method_29243(class_1299.PIG, false);
        assertEquals(List.of("left Alex", "joined Alex", "slept Alex", "tracks Alex>zombie", "died Alex", "killed by Alex>zombie",
                "tracks Alex>pig", "became zombie>pig"), LOG);
        server.stop();
    }

    /** With no bientity_action, start tracking and mob conversion still run their entity_action on the holder. */
    @Test
    void trackingAndConversionRunEntityAction() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        // tracking_self has no bientity_action, so each tracked entity runs its entity_action on
        // Alex: once for the zombie, once for the pig made below.
        grant(server, alex, "test:tracking_self");
        class_1314.Zombie zombie = mob(class_1299.field_6071, alex, 3);
        grant(server, zombie, "test:converting_self");
        zombie.method_29243(class_1299.PIG, false);
        assertEquals(List.of("noticed Alex", "noticed Alex", "converted zombie"), LOG);
        server.stop();
    }

    /** Outgoing matches may hide the message and aim at everyone else; incoming matches aim at the speaker. */
    @Test
    void actionOnChat() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        grant(server, alex, "test:shout");
        grant(server, bob, "test:eavesdrop");

        // Of Alex's three lines, only "my secret" is missing from what Bob receives, so shout hid
        // that one; a single match logs an action aimed at Bob, and Bob's eavesdrop logs one aimed
        // at Alex.
        alex.field_13987.onChatLine("my secret");
        alex.field_13987.onChatLine("there, hello");
        alex.field_13987.onChatLine("hello there");
        // Bob's own line contains "secret" yet still reaches him, because the hiding comes from
        // Alex's shout and applies to Alex's outgoing lines.
        bob.field_13987.onChatLine("hello there secret");
        assertEquals(List.of("told Alex>Bob", "overheard Bob>Alex"), LOG);
        assertEquals(List.of("<Alex> there, hello", "<Alex> hello there", "<Bob> hello there secret"),
                bob.field_13987.getSentPackets(class_7438.class).stream()
                        .map(p -> "<" + p.comp_943().comp_923().getString() + "> " + p.comp_1102().comp_1090()).toList());
        server.stop();
    }

    /** A killer's obscure_kill replaces the victim's death message, or hides it when it has no message. */
    @Test
    void obscureKill() {
        MinecraftServer server = TestPowers.start();
        List<String> console = new ArrayList<>();
        server.setConsole(text -> console.add(text.getString()));
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        class_3222 cara = server.createPlayer("Cara");
        class_3222 dan = server.createPlayer("Dan");
        grant(server, alex, "test:obscure");
        grant(server, bob, "test:obscure_silent");
        // Clearing drops what was printed while players joined and powers were granted, so only
        // the death messages are compared.
        console.clear();

        bob.method_5643(new class_1282("player", alex, alex), 100);
        // Alex's obscure turns Bob's death into "Someone died"; Bob's obscure_silent has no
        // message, so Cara's death prints nothing; Cara has no such power, so Dan's keeps the
        // vanilla text.
        cara.method_5643(new class_1282("player", bob, bob), 100);
        dan.method_5643(new class_1282("player", cara, cara), 100);
        assertEquals(List.of("Someone died", "Dan was slain by Cara"), console);
        server.stop();
    }

    /** emit_signal reaches matching listeners server-wide, or only those within its radius. */
    @Test
    void signals() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        bob.method_5808(alex.method_23317() + 10, alex.method_23318(), alex.method_23321(), 0, 0);
        grant(server, alex, "test:ear");

        // Bob stands 10 blocks along x from Alex, so the radius 5 emit falls short and only a
        // matching server-wide emit can reach Alex; across these three calls the log gains two
        // entries.
        action("{\"type\": \"too-many-attributes:emit_signal\", \"signal\": \" Ping2 \"}").accept(bob);
        action("{\"type\": \"too-many-attributes:emit_signal\", \"signal\": \"pong\"}").accept(bob);
        action("{\"type\": \"too-many-attributes:emit_signal\", \"signal\": \"ping\", \"radius\": 5}").accept(bob);
        assertEquals(List.of("heard Alex", "from Alex>Bob"), LOG);
        // Radius 11 covers the 10 blocks, so Alex's ear fires again and adds another pair,
        // bringing the log to 4.
        action("{\"type\": \"too-many-attributes:emit_signal\", \"signal\": \"ping\", \"radius\": 11}").accept(bob);
        assertEquals(4, LOG.size());
        server.stop();
    }

    /** Mask powers and the hide/show actions rewrite what other players are sent about the holder. */
    @Test
    void playerMasks() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        grant(server, alex, "test:masked");
        grant(server, alex, "test:locator_hidden");
        bob.field_13987.clearSentPackets();
        server.tick(10);
        class_2703.class_2705 name = bob.field_13987.getSentPackets(class_2703.class).get(0).method_46329().get(0);
        assertEquals(alex.method_5667(), name.comp_1106());
        assertEquals("Alex", name.comp_1111().getString());
        // Mask state is kept per viewer: Bob's state lists Alex's UUID as locator-hidden, while
        // Alex's own state does not obscure Alex.
        assertTrue(PlayerMaskTracker.stateFor(bob).locatorHidden().contains(alex.method_5667()));
        assertFalse(PlayerMaskTracker.stateFor(alex).isObfuscated(alex.method_5667()));

        bob.field_13987.clearSentPackets();
        action("{\"type\": \"too-many-attributes:hide_from_tablist\", \"duration\": 20}").accept(alex);
        server.tick();
        assertFalse(bob.field_13987.getSentPackets(class_2703.class).get(0).method_46329().get(0).comp_1108());
        // show_in_tablist ends the 20-tick hide early, and after one tick Bob's state no longer
        // marks Alex hidden.
        action("{\"type\": \"too-many-attributes:show_in_tablist\"}").accept(alex);
        server.tick();
        assertFalse(PlayerMaskTracker.stateFor(bob).isHidden(alex.method_5667()));
        server.stop();
    }
}
