/*
 * Tests two key-driven powers loaded from the keys data pack: one hides held keys from a player or
 * mob, the other runs an entity action after a timed sequence of presses. A static block registers
 * a counting entity action under test:count, so the sequence power has something observable to
 * run. RUNS is shared across tests, so each test compares against a value it read before acting.
 * Reported keys arrive as a packet on the held-key channel and take effect only after the server
 * ticks, which report does in one call.
 */
package net.talsara.overgrown;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.PowerTypeRegistry;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** prevent_key_press and action_on_key_sequence, from a data pack, on reported and forced keys. */
class KeyPowersTest {
    /**
     * Counts every run of test:count and is never reset, so tests read a before value instead of
     * expecting zero.
     */
    private static final AtomicInteger RUNS = new AtomicInteger();

    static {
        // Registered in a static initializer so the action exists before any server loads the data
        // pack that refers to it.
        class_2960 id = new class_2960("test", "count");
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, id,
                new ActionFactory<class_1297>(id, new SerializableData(), (data, entity) -> RUNS.incrementAndGet()));
    }

    private static MinecraftServer start() {
        FabricLoaderImpl.INSTANCE.boot(false);
        // The keys pack is the server's only data pack.
        MinecraftServer server = new MinecraftServer(List.of(Path.of("src/test/resources/datapacks/keys")));
        server.start();
        return server;
    }

    /** The player's client reports these keys held; the server applies the report on its next tick. */
    private static void report(MinecraftServer server, class_3222 player, String... keys) {
        class_2540 buf = PacketByteBufs.create();
        // The count goes first, then each key as a string. A call with no keys sends a count of 0,
        // meaning nothing is held.
        buf.method_10804(keys.length);
        for (String key : keys) buf.method_10814(key);
        ServerPlayNetworking.receive(player, Keys.HELD_CHANNEL, buf);
        // Every report costs exactly one server tick, so the sequence timing below is counted in
        // these ticks.
        server.tick();
    }

    @Test
    void preventKeyPressFiltersReportedKeysAndForcedOnlyWhenAsked() {
        MinecraftServer server = start();
        class_3222 alex = server.createPlayer("Alex");
        report(server, alex, "key.jump", "key.forward");
        assertEquals(Set.of("key.jump", "key.forward"), Keys.held(alex));
        // Granting no_jump removes key.jump from what held() returns without any new report.
        assertEquals(1, server.runCommand("power grant Alex test:no_jump"));
        assertEquals(Set.of("key.forward"), Keys.held(alex));

        class_1308 zombie = class_1299.field_6071.method_5883(server.method_30002());
        server.method_30002().method_8649(zombie);
        PowerHolderComponent powers = PowerHolderComponent.KEY.maybeGet(zombie).orElseThrow();
        class_2960 source = new class_2960("test", "source");
        powers.addPower(PowerTypeRegistry.get(new class_2960("test", "no_jump")), source);
        // On the mob, no_jump alone lets a jump forced through Keys.force show as held; only after
        // no_forced_jump is added does the same forced jump leave nothing held.
        Keys.force(zombie, "key.jump", 5, false);
        assertEquals(Set.of("key.jump"), Keys.held(zombie));
        Keys.force(zombie, "key.jump", 0, true);
        powers.addPower(PowerTypeRegistry.get(new class_2960("test", "no_forced_jump")), source);
        Keys.force(zombie, "key.jump", 5, false);
        assertEquals(Set.of(), Keys.held(zombie));
        server.stop();
    }

    @Test
    void twoStepSequenceRunsItsActionOnce() {
        MinecraftServer server = start();
        class_3222 bea = server.createPlayer("Bea");
        assertEquals(1, server.runCommand("power grant Bea test:combo"));
        int before = RUNS.get();
        // Jump is pressed and released, then sneak is held over two reports and released. The
        // action runs once, not once for each tick sneak is held.
        report(server, bea, "key.jump");
        report(server, bea);
        report(server, bea, "key.sneak");
        report(server, bea, "key.sneak");
        report(server, bea);
        assertEquals(before + 1, RUNS.get());

        // The second press comes after more than max_gap (5) ticks: the sequence starts over.
        report(server, bea, "key.jump");
        report(server, bea);
        // Along with the releasing report, this puts more than five ticks between the jump and the
        // sneak press, so the first sequence is dropped.
        server.tick(6);
        report(server, bea, "key.sneak");
        report(server, bea);
        // The jump after that sneak starts a fresh attempt, and describe() reports the power's
        // progress at that point.
        report(server, bea, "key.jump");
        assertEquals(before + 1, RUNS.get());
        ActionOnKeySequencePower combo = PowerHolderComponent.getPowers(bea, ActionOnKeySequencePower.class).get(0);
        assertEquals("test:combo 1/2 key.sneak 0/1", combo.describe());
        server.stop();
    }
}
