/*
 * Tests the mod's combat entity conditions: attack cooldown, hurt and invulnerability timers,
 * blocking, crit eligibility, attack targets, a per-entity damage history, and crit flags on both
 * attacker and victim. Conditions are built from single-quoted JSON through json, ec and cmp, and
 * read by Apoli's entity condition type. Each test boots the loader, starts a server with no data
 * packs, spawns a player and zombies at fixed spots, and checks values after direct hits and
 * counted ticks. The expected cooldown and window numbers depend on the exact tick counts between
 * steps.
 */
package net.talsara.power;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_4140;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Jobs 19-21: combat state, damage history (hurt and knockback mixins) and crits (melee and arrow mixins). */
class CombatConditionsTest {

    /** JSON with single quotes for readability; the type gets the mod's namespace. */
    static JsonElement json(String type, String fields) {
        // Quotes are swapped only after the string is built, so no field value can hold a literal
        // single quote. An empty fields string adds no comma.
        return JsonParser.parseString(("{'type': 'too-many-attributes:" + type + "'"
                + (fields.isEmpty() ? "" : ", " + fields) + "}").replace('\'', '"'));
    }

    static Predicate<class_1297> ec(String type, String fields) {
        return ApoliDataTypes.ENTITY_CONDITION.read(json(type, fields));
    }

    /**
     * The value is inserted unquoted, so numbers stay JSON numbers.
     */
    static Predicate<class_1297> cmp(String type, String comparison, Object value) {
        return ec(type, "'comparison': '" + comparison + "', 'compare_to': " + value);
    }

    /** The mod booted through the loader, and a started server with the named test data packs. */
    static MinecraftServer server(String... packs) {
        FabricLoaderImpl.INSTANCE.boot(false);
        // Each name resolves under src/test/resources/datapacks; with no names the pack list is
        // empty.
        MinecraftServer server = new MinecraftServer(Stream.of(packs).map(p -> Path.of("src/test/resources/datapacks", p)).toList());
        server.start();
        return server;
    }

    static <T extends class_1297> T spawn(MinecraftServer server, class_1299<T> type, double x, double y, double z) {
        // The position is set before the entity is added to the world.
        T entity = type.method_5883(server.method_30002());
        entity.method_5814(x, y, z);
        server.method_30002().method_8649(entity);
        return entity;
    }

    @Test
    void combatState() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc19");
        class_1308 zombie = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        // Ten ticks let the cooldown reach 1 before the first swing.
        server.tick(10);
        assertTrue(cmp("attack_cooldown_progress", "==", 1).test(player));
        assertFalse(ec("has_attack_target", "").test(zombie));

        // One swing resets progress to 0 and starts the zombie at 20 invulnerable and 10 hurt
        // ticks. Two ticks later, hurt time is 8 and progress is 0.4.
        player.method_7324(zombie);
        assertTrue(cmp("attack_cooldown_progress", "==", 0).test(player));
        assertTrue(cmp("invulnerable_ticks", "==", 20).test(zombie));
        assertTrue(cmp("hurt_time", "==", 10).test(zombie));
        server.tick(2);
        assertTrue(cmp("attack_cooldown_progress", "==", 0.4).test(player));
        assertTrue(cmp("hurt_time", "==", 8).test(zombie));
        // These conditions read false on the zombie and on an arrow even for >= 0, so an entity
        // without the value fails rather than reading 0.
        assertFalse(cmp("attack_cooldown_progress", ">=", 0).test(zombie));
        assertFalse(cmp("hurt_time", ">=", 0).test(spawn(server, class_1299.ARROW, 0, 70, 0)));

        player.equipStack(class_1304.field_6173, new class_1799(class_1802.field_8255, 1));
        assertFalse(ec("is_blocking", "").test(player));
        // Holding the item is not blocking; setting the current hand makes it so.
        player.setCurrentHand(class_1304.field_6173);
        assertTrue(ec("is_blocking", "").test(player));

        Predicate<class_1297> critReady = ec("critical_hit_eligible", "");
        // Off the ground with fall distance 1, the check fails at first but passes after five more
        // ticks with the same setup. After that, either the field_5919 effect or sprinting makes
        // it fail.
        assertFalse(critReady.test(player));
        player.method_24830(false);
        player.field_6017 = 1.0F;
        assertFalse(critReady.test(player));
        server.tick(5);
        player.method_24830(false);
        player.field_6017 = 1.0F;
        assertTrue(critReady.test(player));
        player.method_37222(new class_1293(class_1294.field_5919, 100, 0), null);
        assertFalse(critReady.test(player));
        player.method_6016(class_1294.field_5919);
        player.setSprinting(true);
        assertFalse(critReady.test(player));

        zombie.method_5980(player);
        assertTrue(ec("has_attack_target", "").test(zombie));
        server.stop();
    }

    /** has_attack_target also counts a remembered attack target; only players are ever crit-eligible. */
    @Test
    void attackTargetMemoryAndCritEligibilityOfOthers() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc19b");
        class_1308 zombie = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        // A remembered attack target with a 5-tick expiry counts, and after 5 ticks it no longer
        // does; a player never has one.
        zombie.method_18868().remember(class_4140.field_22355, player, 5);
        assertTrue(ec("has_attack_target", "").test(zombie));
        server.tick(5);
        assertFalse(ec("has_attack_target", "").test(zombie));
        assertFalse(ec("has_attack_target", "").test(player));
        // Even with fall distance set, a zombie is not crit-eligible.
        zombie.field_6017 = 2.0F;
        assertFalse(ec("critical_hit_eligible", "").test(zombie));
        server.stop();
    }

    @Test
    void damageHistory() {
        MinecraftServer server = server();
        class_3222 attacker = server.createPlayer("Tc20");
        class_3222 blocker = server.createPlayer("Tc20b");
        class_1308 zombie = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        // The blocker is placed at z 3.5 with yaw 180 before it raises the item.
        blocker.method_5808(0.5, 64, 3.5, 180, 0);
        server.tick(10);

        attacker.method_7324(zombie);
        // One swing records 2 damage of type player: 2 taken, none blocked and 0.4 knockback.
        assertTrue(cmp("last_damage_amount", "==", 2).test(zombie));
        assertTrue(ec("last_damage_type", "'value': 'player'").test(zombie));
        assertTrue(cmp("recent_damage_taken", "==", 2).test(zombie));
        assertTrue(cmp("recent_damage_blocked", "==", 0).test(zombie));
        assertTrue(cmp("recent_knockback", "==", 0.4).test(zombie));

        blocker.equipStack(class_1304.field_6173, new class_1799(class_1802.field_8255, 1));
        blocker.setCurrentHand(class_1304.field_6173);
        server.tick(10);
        // The blocked hit goes into recent_damage_blocked as 2 and leaves taken and knockback at
        // 0.
        attacker.method_7324(blocker);
        assertTrue(cmp("recent_damage_blocked", "==", 2).test(blocker));
        assertTrue(cmp("recent_damage_taken", "==", 0).test(blocker));
        assertTrue(cmp("recent_knockback", "==", 0).test(blocker));
        server.stop();
    }

    /**
     * The hurt mixin runs at HEAD: a hit refused during invulnerability still counts; entries leave the
     * window after window_ticks; nothing recorded reads as 0 / "".
     */
    @Test
    void damageHistoryWindowsRefusedHitsAndDefaults() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc20c");
        class_1308 zombie = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        // Before any hit, the amount and knockback read 0 and the type reads the empty string.
        assertTrue(cmp("last_damage_amount", "==", 0).test(zombie));
        assertTrue(ec("last_damage_type", "'value': ''").test(zombie));
        assertTrue(cmp("recent_knockback", "==", 0).test(zombie));

        zombie.method_5643(new class_1282("player", player, player), 3);
        // The fall hit lands during the first hit's invulnerability, so method_5643 returns false,
        // but the history still records it: 3 + 1 = 4 taken, last type fall, last amount 1, and
        // knockback still 0.4 from the first hit.
        assertFalse(zombie.method_5643(new class_1282("fall"), 1));
        assertTrue(cmp("recent_damage_taken", "==", 4).test(zombie));
        assertTrue(ec("last_damage_type", "'value': 'fall'").test(zombie));
        assertTrue(cmp("last_damage_amount", "==", 1).test(zombie));
        assertTrue(cmp("recent_knockback", "==", 0.4).test(zombie));

        // The magic 5 is 31 ticks old and the first hits are 61. The default window counts only
        // the 5, while a window of 61 counts everything, 4 + 5 = 9.
        server.tick(30);
        zombie.method_5643(new class_1282("magic"), 5);
        server.tick(31);
        assertTrue(cmp("recent_damage_taken", "==", 5).test(zombie));
        assertTrue(ec("recent_damage_taken", "'window_ticks': 61, 'comparison': '==', 'compare_to': 9").test(zombie));

        // An arrow has no history, so even == 0 fails.
        assertFalse(cmp("recent_damage_taken", "==", 0).test(spawn(server, class_1299.ARROW, 0, 70, 0)));
        server.stop();
    }

    @Test
    void crits() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc21");
        class_1308 first = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        class_1308 second = spawn(server, class_1299.field_6071, 4.5, 64, 6.5);
        Predicate<class_1297> dealt = ec("last_hit_was_crit", ""), took = ec("last_damage_was_crit", "");
        server.tick(10);

        // Airborne with fall distance after 10 ticks of cooldown, the melee hit sets both the
        // dealt and the taken crit flag.
        player.method_24830(false);
        player.field_6017 = 1.0F;
        player.method_7324(first);
        assertTrue(dealt.test(player));
        assertTrue(took.test(first));

        // A plain arrow is sent along z at 1.5 towards the second zombie. Once method_31481
        // reports true, the player's dealt flag is cleared and the zombie shows no crit taken.
        class_1665 arrow = spawn(server, class_1299.ARROW, 4.5, 65, 2.5);
        arrow.setOwner(player);
        arrow.method_18800(0, 0, 1.5);
        server.tick(5);
        assertTrue(arrow.method_31481());
        assertFalse(dealt.test(player));
        assertFalse(took.test(second));

        // After 20 ticks the second zombie is put back in place, and a critical arrow from the
        // same spot sets both flags.
        server.tick(20);
        second.method_5814(4.5, 64, 6.5);
        class_1665 critArrow = spawn(server, class_1299.ARROW, 4.5, 65, 2.5);
        critArrow.setOwner(player);
        critArrow.setCritical(true);
        critArrow.method_18800(0, 0, 1.5);
        server.tick(5);
        assertTrue(dealt.test(player));
        assertTrue(took.test(second));
        server.stop();
    }

    /** A later plain hit clears the victim's crit; a grounded (non-crit) swing clears the attacker's. */
    @Test
    void critFlagsResetOnPlainHits() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc21b");
        class_1308 zombie = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        server.tick(10);
        player.method_24830(false);
        player.field_6017 = 1.0F;
        player.method_7324(zombie);
        // Magic damage after the crit clears the victim's flag, and a later swing without the
        // airborne setup clears the player's.
        zombie.method_5643(new class_1282("magic"), 1);
        assertFalse(ec("last_damage_was_crit", "").test(zombie));
        server.tick(10);
        player.method_7324(zombie);
        assertFalse(ec("last_hit_was_crit", "").test(player));
        server.stop();
    }
}
