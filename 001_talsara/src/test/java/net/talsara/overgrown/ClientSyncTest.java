/*
 * Runs an in-process server and a client started for one player through tick-rate syncing and
 * camera reporting, then rebuilds the status-effect registry from a saved id map. Each test boots
 * the loader first. The first test sends commands and ticks the server and client in a set order,
 * then checks the packets recorded on each player's connection. The second registers a remap
 * listener before applying a shifted id map, and restores the first snapshot in a finally block so
 * the registry is back at its starting ids afterwards.
 */
package net.talsara.overgrown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.event.registry.RegistryIdRemapCallback;
import net.fabricmc.fabric.impl.registry.sync.RegistrySyncManager;
import net.fabricmc.fabric.impl.registry.sync.RemappableRegistry;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1291;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_5498;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class ClientSyncTest {

    /**
     * True when any class_2658 packet recorded on this player's connection carries
     * TickRates.CHANNEL. It scans the whole recorded list, so it shows that the packet arrived but
     * not when or how often.
     */
    private static boolean sentTickRate(class_3222 player) {
        return player.field_13987.getSentPackets(class_2658.class).stream().anyMatch(p -> p.method_11456().equals(TickRates.CHANNEL));
    }

    /**
     * A tick rate set by command reaches the player's own client and its watchers, expires in the server tick loop,
     * and reaches a player who starts watching later; the client reports its camera back to the server.
     */
    @Test
    void tickRatesReachClientsAndPerspectiveComesBack() {
        FabricLoaderImpl.INSTANCE.boot(true);
        MinecraftServer server = new MinecraftServer();
        server.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        class_310 client = class_310.start(alex);
        try {
            // The command returns 1 on success. The client has to tick once before ClientTickRates
            // can reflect the packet, which is why client.tick() comes before the idle check.
            assertEquals(1, server.runCommand("tma tickrate Alex rate 10 duration 5"));
            client.tick();
            assertFalse(ClientTickRates.idle());
            assertTrue(sentTickRate(bob));

            // Five server ticks match duration 5, so the rate expires in the server loop, and the
            // next client tick must show idle again.
            server.tick(5);
            client.tick();
            assertTrue(ClientTickRates.idle());

            // With no duration the rate stays set, so Cara, created afterwards, must still be sent
            // it when she joins.
            assertEquals(1, server.runCommand("tma tickrate Alex rate 10"));
            class_3222 cara = server.createPlayer("Cara");
            assertTrue(sentTickRate(cara));

            assertEquals(Perspective.Mode.FIRST_PERSON, Perspective.of(alex));
            // The camera mode set in the client's options only reaches the server after a client
            // tick, hence the tick before Perspective.of is read again.
            client.field_1690.method_31043(class_5498.THIRD_PERSON_BACK);
            client.tick();
            assertEquals(Perspective.Mode.THIRD_PERSON_BACK, Perspective.of(alex));
        } finally {
            client.disconnect();
            server.stop();
        }
    }

    /** Status effect ids saved one too low (speed at 0) move up by one when a save's ids are applied. */
    @Test
    void shiftedEffectIdsRepaired() {
        FabricLoaderImpl.INSTANCE.boot(true);
        // speed is the value read for SPEED before anything changes; the last assertion uses it to
        // check the restore.
        int speed = class_7923.field_41174.method_10206(class_1291.SPEED);
        // Taken before the listener is registered, so the restore in finally goes back to these
        // ids.
        Map<class_2960, Object2IntMap<class_2960>> original = RegistrySyncManager.createAndPopulateRegistryMap(false, null);
        AtomicInteger remaps = new AtomicInteger();
        RegistryIdRemapCallback.event(class_7923.field_41174).register(registry -> remaps.incrementAndGet());
        try {
            Map<class_2960, Object2IntMap<class_2960>> saved = RegistrySyncManager.createAndPopulateRegistryMap(false, null);
            Object2IntMap<class_2960> effects = saved.get(class_7924.field_41208.method_29177());
            // Subtracting speed from every entry puts SPEED at 0 and moves every other id down by
            // the same amount, which is the saved shape the repair has to detect.
            for (var entry : effects.object2IntEntrySet()) entry.setValue(entry.getIntValue() - speed);
            // Applied authoritatively, the map must fire the remap callback exactly once and leave
            // SPEED one above its saved 0.
            RegistrySyncManager.apply(saved, RemappableRegistry.RemapMode.AUTHORITATIVE);
            assertEquals(1, class_7923.field_41174.method_10206(class_1291.SPEED));
            assertEquals(1, remaps.get());
        } finally {
            // REMOTE mode puts the first snapshot back even when an assertion above failed.
            RegistrySyncManager.apply(original, RemappableRegistry.RemapMode.REMOTE);
        }
        // It sits after the finally block, so it is checked only when the body passed.
        assertEquals(speed, class_7923.field_41174.method_10206(class_1291.SPEED));
    }
}
