/*
 * Tests powers and data-pack status effects from the powers data pack through TestPowers. start
 * boots a server with that pack, grant gives a power by id, and LOG collects lines written by the
 * pack's actions. Each test creates its own server and player and stops the server at the end. The
 * status-effect tests look effects up in the registry by id and check which sources the power
 * holder records for the powers those effects grant.
 */
package net.talsara.overgrown;

import static net.talsara.TestPowers.LOG;
import static net.talsara.TestPowers.grant;
import static net.talsara.Json.mob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.PowerTypeRegistry;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_2487;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import net.talsara.TestPowers;

import org.junit.jupiter.api.Test;

/** action_on_kill, prevent_powers, scare_mobs and data-pack status effects, from the "powers" data pack. */
class OvergrownPowersTest {

    /**
     * Deals 100 damage through a source built with the player, enough to kill each mob used here
     * in one call.
     */
    private static void kill(class_1314 victim, class_3222 by) {
        victim.method_5643(new class_1282("player", by, by), 100);
    }

    /** Kills by the holder run the action, except while its cooldown runs or when nobody did the killing. */
    @Test
    void actionOnKill() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        grant(server, alex, "test:on_kill");
        // The zombie kill logs. The pig killed straight after falls inside the cooldown and is
        // skipped. After 20 ticks the next pig logs, and the cow killed by fall damage has no
        // killer and adds nothing.
        kill(mob(class_1299.field_6071, alex, 2), alex);
        kill(mob(class_1299.PIG, alex, 2), alex);
        server.tick(20);
        kill(mob(class_1299.PIG, alex, 2), alex);
        mob(class_1299.COW, alex, 2).method_5643(new class_1282("fall"), 100);
        assertEquals(List.of("kill Alex>zombie", "kill Alex>pig"), LOG);
        server.stop();
    }

    /** A prevent_powers power switches the listed power off while it is held. */
    @Test
    void preventPowers() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        grant(server, alex, "test:ear");
        grant(server, alex, "test:deafen");
        PowerType<?> ear = PowerTypeRegistry.get(new class_2960("test", "ear"));
        // ear is held but inactive while deafen is held; revoking deafen makes it active again
        // without granting it anew.
        assertFalse(ear.get(alex).isActive());
        assertTrue(PowerTypeRegistry.get(new class_2960("test", "deafen")).get(alex).isActive());
        server.runCommand("power revoke Alex test:deafen");
        assertTrue(ear.get(alex).isActive());
        server.stop();
    }

    /** Mobs within the holder's radius flee straight away from it; mobs farther off keep still. */
    @Test
    void scareMobs() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        grant(server, alex, "test:scare");
        class_1314.Zombie near = mob(class_1299.field_6071, alex, 3);
        class_1314.Zombie far = mob(class_1299.field_6071, alex, 8);
        // After three ticks the near zombie's path target lies 19 past Alex in x (within 1e-9) and
        // it has moved beyond its starting offset of 3. The zombie at 8 has no path at all.
        server.tick(3);
        assertEquals(alex.method_23317() + 19, near.method_5942().getCurrentPath().target().field_1352, 1e-9);
        assertTrue(near.method_23317() > alex.method_23317() + 3);
        assertNull(far.method_5942().getCurrentPath());
        server.stop();
    }

    /**
     * An effect from data/test/effects is registered, grants its powers while present and takes them back when it ends,
     * saves under its id, and its list reaches joining players.
     */
    @Test
    void customEffects() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        class_1291 glow = class_7923.field_41174.method_10223(new class_2960("test", "glow"));
        // The pack's colour reads back as 0xFF8000, and the effect list was sent to Alex on join
        // over CustomEffects.SYNC_CHANNEL.
        assertEquals(0xFF8000, glow.method_5556());
        assertTrue(alex.field_13987.getSentPackets(class_2658.class).stream().anyMatch(p -> p.method_11456().equals(CustomEffects.SYNC_CHANNEL)));

        // The effect lasts five ticks, so the six ticks below outlast it.
        class_1293 instance = new class_1293(glow, 5, 0);
        alex.method_37222(instance, null);
        PowerType<?> ear = PowerTypeRegistry.get(new class_2960("test", "ear"));
        PowerHolderComponent powers = PowerHolderComponent.KEY.maybeGet(alex).orElseThrow();
        // ear is granted under exactly one source, whose id is built from the effect's id.
        assertEquals(List.of(new class_2960("too-many-attributes", "effect/test/glow")), powers.getSources(ear));
        // The saved compound holds the effect id under the mod's key, and loading it back yields
        // the same registered effect object.
        class_2487 saved = instance.method_5582(new class_2487());
        assertEquals("test:glow", saved.method_10558("too-many-attributes:effect"));
        assertSame(glow, class_1293.method_5583(saved).method_5579());

        server.tick(6);
        assertFalse(alex.method_6059(glow));
        assertEquals(List.of(), powers.getSources(ear));
        server.stop();
    }

    /** A respawned player keeps the powers granted by /power but not those of effects it no longer has. */
    @Test
    void effectPowersDoNotOutliveRespawn() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        class_1291 glow = class_7923.field_41174.method_10223(new class_2960("test", "glow"));
        alex.method_37222(new class_1293(glow, 100, 0), null);
        grant(server, alex, "test:on_join");

        // Respawn returns a new player object. Power from glow is gone, while on_join, granted by
        // command, remains under the apoli:command source.
        class_3222 respawned = server.method_3760().respawn(alex);
        PowerHolderComponent powers = PowerHolderComponent.KEY.maybeGet(respawned).orElseThrow();
        assertEquals(List.of(), powers.getSources(PowerTypeRegistry.get(new class_2960("test", "ear"))));
        assertTrue(powers.hasPower(PowerTypeRegistry.get(new class_2960("test", "on_join")), new class_2960("apoli", "command")));
        server.stop();
    }
}
