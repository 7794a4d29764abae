/*
 * Checks the keys watch command: a watcher's action bar is filled each server tick from the
 * target's held keys and its key-sequence power's progress, and stop ends the updates.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.talsara.overgrown.Keys;

import org.junit.jupiter.api.Test;

class KeysCommandTest {

    /** The watcher's action bar shows the target's held keys and key-sequence progress each tick until stopped. */
    @Test
    void tmaKeys() {
        try (TestServer t = new TestServer("commands")) {
            class_3222 alex = t.join("Alex");
            class_3222 bob = t.join("Bob");
            assertEquals(1, t.run("power grant Bob cmdtest:combo"));
            // Clearing Alex's packets first leaves only watch output in the action bar list read
            // at the end.
            alex.field_13987.clearSentPackets();
            assertEquals(1, t.runAs(alex, "tma keys watch Bob"));
            t.server.tick();
            class_2540 held = PacketByteBufs.create();
            held.method_10804(2);
            held.method_10814("key.jump");
            held.method_10814("key.forward");
            // The payload is a count, 2, then that many key names, standing for what Bob's client
            // reports as held.
            ServerPlayNetworking.receive(bob, Keys.HELD_CHANNEL, held);
            t.server.tick();
            assertEquals(1, t.runAs(alex, "tma keys stop"));
            t.server.tick();
            assertEquals(0, t.runAs(alex, "tma keys stop"));
            // Keys come out as key.forward, key.jump although jump was sent first; holding jump
            // moved the combo to 1/2 with key.sneak next, and the tick after stop added no third
            // line.
            assertEquals(List.of("no keys | cmdtest:combo 0/2 key.jump 0/1", "key.forward, key.jump | cmdtest:combo 1/2 key.sneak 0/1"),
                    TestServer.messages(alex, true));
            assertEquals(List.of("Watching the keys of Bob. /tma keys stop to stop.", "Stopped watching keys.",
                    "You weren't watching any keys."), TestServer.messages(alex, false));
        }
    }
}
