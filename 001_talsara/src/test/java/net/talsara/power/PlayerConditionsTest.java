/*
 * Checks player-state, is_downed and cooldown conditions and the vibration and item cooldown
 * actions by reading them from JSON as power files are read and running them against a player and
 * a zombie on a started server. The JSON, server and spawn helpers are shared with
 * CombatConditionsTest; ea and bc here wrap the entity action and bi-entity condition readers.
 * Server ticks advance time, so the tick counts between steps set the expected numbers.
 */
package net.talsara.power;

import static net.talsara.power.CombatConditionsTest.cmp;
import static net.talsara.power.CombatConditionsTest.ec;
import static net.talsara.power.CombatConditionsTest.json;
import static net.talsara.power.CombatConditionsTest.server;
import static net.talsara.power.CombatConditionsTest.spawn;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Jobs 24, 27 and 28: player state conditions, is_downed, vibration and item cooldown actions. */
class PlayerConditionsTest {

    private static Consumer<class_1297> ea(String type, String fields) {
        return ApoliDataTypes.ENTITY_ACTION.read(json(type, fields));
    }

    private static Predicate<class_3545<class_1297, class_1297>> bc(String type, String fields) {
        return ApoliDataTypes.BIENTITY_CONDITION.read(json(type, fields));
    }

    @Test
    void playerState() {
        MinecraftServer server = server("conditions");
        class_3222 player = server.createPlayer("Tc24");
        class_1308 zombie = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        // Five ticks after the player is created the play_time stat reads 5, one per tick.
        server.tick(5);
        assertTrue(ec("stat", "'stat': {'type': 'minecraft:custom', 'id': 'minecraft:play_time'}, 'comparison': '==', 'compare_to': 5")
                .test(player));
        player.addExperience(3);
        // 3 experience points of the 7 that level 0 needs give about 0.43, inside both bounds.
        assertTrue(cmp("xp_progress", ">", 0.4).test(player) && cmp("xp_progress", "<", 0.5).test(player));
        player.method_7324(zombie);
        // One attack adds 0.1 exhaustion; the zombie has no hunger, so even ">= 0" fails instead
        // of reading 0.
        assertTrue(cmp("exhaustion", "==", 0.1).test(player));
        assertFalse(cmp("exhaustion", ">=", 0).test(zombie));

        assertTrue(cmp("time_since_last_meal", ">", 100000).test(player));
        player.method_7344().setFoodLevel(10);
        server.tick(1);
        // Food is set below full and a tick run before the meal of 4; four ticks after the meal
        // the condition expects exactly 3.
        player.method_7344().add(4, 0.3F);
        server.tick(4);
        assertTrue(cmp("time_since_last_meal", "==", 3).test(player));

        player.method_7357().method_7906(class_1802.ENDER_PEARL, 20);
        assertTrue(ec("item_on_cooldown", "'item': 'minecraft:ender_pearl'").test(player));
        // With no item given the condition reads the main hand, empty at this point, so it fails
        // until the pearls are equipped.
        assertFalse(ec("item_on_cooldown", "").test(player));
        player.equipStack(class_1304.field_6173, new class_1799(class_1802.ENDER_PEARL, 4));
        server.tick(5);
        // The 20-tick cooldown minus the 5 ticks run leaves 15 on the pearls now held.
        assertTrue(ec("item_on_cooldown", "'comparison': '==', 'compare_to': 15").test(player));

        server.runCommand("power grant Tc24 tcond:icy");
        server.runCommand("power grant Tc24 tcond:dreamer");
        assertTrue(ec("has_power_tag", "'tag': 'tcond:slick'").test(player));
        // The bi-entity form reads the second entity of the pair: with the player second it holds,
        // with the zombie second it fails.
        assertTrue(bc("has_power_tag", "'tag': 'tcond:slick'").test(new class_3545<>(zombie, player)));
        assertFalse(bc("has_power_tag", "'tag': 'tcond:slick'").test(new class_3545<>(player, zombie)));
        // dreamer's tag counts only with include_inactive until the player sleeps, after which the
        // plain check holds too.
        assertFalse(ec("has_power_tag", "'tag': 'tcond:sleepy'").test(player));
        assertTrue(ec("has_power_tag", "'tag': 'tcond:sleepy', 'include_inactive': true").test(player));
        assertFalse(ec("is_sleeping", "").test(player));
        player.sleep(new class_2338(0, 64, 0));
        assertTrue(ec("is_sleeping", "").test(player));
        assertTrue(ec("has_power_tag", "'tag': 'tcond:sleepy'").test(player));
        server.stop();
    }

    @Test
    void isDowned() {
        // The loader is booted with hardcorerevival present before the server starts, so is_downed
        // can read the knocked-out state set through that mod's API.
        FabricLoaderImpl.INSTANCE.boot(false, "hardcorerevival");
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc27");
        class_1308 zombie = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        Predicate<class_1297> downed = ec("is_downed", "");
        assertFalse(downed.test(player));
        HardcoreRevivalAPI.setKnockedOut(player, true);
        assertTrue(downed.test(player));
        assertFalse(downed.test(zombie));
        HardcoreRevivalAPI.setKnockedOut(player, false);
        assertFalse(downed.test(player));
        server.stop();
    }

    @Test
    void vibrationAndItemCooldowns() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc28");
        class_1308 zombie = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        ea("set_vibration_cooldown", "'ticks': 30").accept(zombie);
        // After 29 of the 30 ticks the cooldown still holds; the 30th tick clears it.
        server.tick(29);
        assertTrue(ec("vibration_on_cooldown", "").test(zombie));
        server.tick(1);
        assertFalse(ec("vibration_on_cooldown", "").test(zombie));

        ea("set_item_cooldown", "'item': 'minecraft:ender_pearl', 'ticks': 40").accept(player);
        assertTrue(ec("item_on_cooldown", "'item': 'minecraft:ender_pearl', 'comparison': '==', 'compare_to': 40").test(player));
        player.equipStack(class_1304.field_6171, new class_1799(class_1802.APPLE, 1));
        // The action names the slot "weapon.offhand" while the condition reads it as "offhand";
        // both reach the apple just equipped.
        ea("set_item_cooldown", "'slot': 'weapon.offhand', 'ticks': 10").accept(player);
        assertTrue(ec("item_on_cooldown", "'slot': 'offhand', 'comparison': '==', 'compare_to': 10").test(player));
        ea("set_item_cooldown", "'item': 'minecraft:ender_pearl', 'ticks': 0").accept(player);
        assertFalse(ec("item_on_cooldown", "'item': 'minecraft:ender_pearl'").test(player));
        server.stop();
    }

    /**
     * Non-players never get or report item cooldowns, nor does air; an empty hand fails "any cooldown" but
     * passes "== 0"; negative vibration ticks mean none; a bad slot name is refused when read.
     */
    @Test
    void cooldownEdgeCases() {
        MinecraftServer server = server();
        class_3222 player = server.createPlayer("Tc28b");
        class_1308 zombie = spawn(server, class_1299.field_6071, 2.5, 64, 0.5);
        zombie.equipStack(class_1304.field_6173, new class_1799(class_1802.APPLE, 1));
        ea("set_item_cooldown", "'ticks': 10").accept(zombie);
        // A zombie holding an apple fails even "== 0", since non-players never report item
        // cooldowns.
        assertFalse(ec("item_on_cooldown", "'comparison': '==', 'compare_to': 0").test(zombie));

        ea("set_item_cooldown", "'ticks': 10").accept(player);
        assertFalse(ec("item_on_cooldown", "'item': 'minecraft:air'").test(player));
        assertFalse(ec("item_on_cooldown", "").test(player));
        // The empty hand has nothing to cool down, so "== 0" holds while the item and "any
        // cooldown" checks fail.
        assertTrue(ec("item_on_cooldown", "'comparison': '==', 'compare_to': 0").test(player));

        ea("set_vibration_cooldown", "'ticks': -5").accept(player);
        assertFalse(ec("vibration_on_cooldown", "").test(player));
        // The bad slot name throws while the action is read, before it could be applied.
        assertThrows(RuntimeException.class, () -> ea("set_item_cooldown", "'slot': 'hotbar.9', 'ticks': 1"));
        server.stop();
    }
}
