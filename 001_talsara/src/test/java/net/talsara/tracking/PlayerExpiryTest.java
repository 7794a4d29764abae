package net.talsara.tracking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class PlayerExpiryTest {
    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    /** The saved "last seen" stamps after a save, moved back by the time given, as if the server reopened that much later. */
    private static Set<String> ageSaved(MinecraftServer server, long millis) {
        class_18.Manager states = server.method_30002().method_17983();
        states.save();
        class_2487 seen = states.getSaved("too-many-attributes_players").method_10562("last_seen");
        for (String key : List.copyOf(seen.method_10541())) seen.method_10544(key, seen.method_10537(key) - millis);
        return Set.copyOf(seen.method_10541());
    }

    private static MinecraftServer start() {
        FabricLoaderImpl.INSTANCE.boot(false);
        MinecraftServer server = new MinecraftServer();
        server.start();
        return server;
    }

    /** A player gone longer than the rule's days is forgotten at the next sweep (once a minute), stamp and state alike. */
    @Test
    void tmaPlayerExpiryDays() {
        MinecraftServer server = start();
        class_3222 gus = server.createPlayer("Gus");
        UUID id = gus.method_5667();
        assertEquals(1, server.runCommand("tmavc mute start Gus"));
        assertEquals(2, server.runCommand("gamerule tmaPlayerExpiryDays 2"));
        gus.field_13987.disconnect(class_2561.method_43470("bye"));
        assertEquals(Set.of(id.toString()), ageSaved(server, 2 * DAY - HOUR));
        server.tick(1200);
        assertTrue(MuteTracker.isMuted(id));
        ageSaved(server, HOUR);
        server.tick(1200);
        assertFalse(MuteTracker.isMuted(id));
        assertEquals(Set.of(), ageSaved(server, 0));
        server.stop();
    }

    /** With 0 days nobody expires; a player who comes back loses the stamp and is never expired while online. */
    @Test
    void zeroDaysNeverExpiresAndReturningClearsTheStamp() {
        MinecraftServer server = start();
        class_3222 hal = server.createPlayer("Hal");
        UUID id = hal.method_5667();
        server.runCommand("tmavc mute start Hal");
        assertEquals(0, server.runCommand("gamerule tmaPlayerExpiryDays 0"));
        hal.field_13987.disconnect(class_2561.method_43470("bye"));
        ageSaved(server, 1000 * DAY);
        server.tick(1200);
        assertTrue(MuteTracker.isMuted(id));
        server.createPlayer("Hal");
        server.runCommand("gamerule tmaPlayerExpiryDays 1");
        server.tick(1200);
        assertEquals(Set.of(), ageSaved(server, 0));
        assertTrue(MuteTracker.isMuted(id));
        server.runCommand("tmavc mute stop Hal");
        server.stop();
    }
}
