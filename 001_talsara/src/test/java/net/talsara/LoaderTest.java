/*
 * Boots the mod through the shared FabricLoaderImpl.INSTANCE and checks what that boot produces.
 * The checks cover mod and mixin-config discovery, the state of every mixin, a cooldown read
 * through a cast in TmaItemCooldowns, how many registry entries sit under the mod's namespace, the
 * server's game rules and command roots, per-tick attribute sampling, tracker cleanup on stop, and
 * the client's channels and key reporting. Each test builds its own server, and where needed a
 * client, on top of that boot. boot(false) is used for the server-only test; the other boots pass
 * true.
 */
package net.talsara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.registry.ApoliRegistries;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import net.talsara.overgrown.CursorSpeed;
import net.talsara.overgrown.CustomEffects;
import net.talsara.overgrown.Fov;
import net.talsara.overgrown.Keys;
import net.talsara.overgrown.Perspective;
import net.talsara.overgrown.TickRates;
import net.talsara.power.TmaAttributes;
import net.talsara.power.TmaItemCooldowns;
import net.talsara.tracking.PlayerMaskTracker;
import org.junit.jupiter.api.Test;

/** The loader stand-in boots the mod from its own fabric.mod.json and mixin config. */
class LoaderTest {

    @Test
    void findsTheModAndItsMixinConfig() {
        // The mod must be found under its id, the game under "minecraft", and an unknown id must
        // report false rather than throw.
        FabricLoaderImpl.INSTANCE.boot(true);
        assertTrue(FabricLoader.getInstance().isModLoaded("too-many-attributes"));
        assertTrue(FabricLoader.getInstance().isModLoaded("minecraft"));
        assertFalse(FabricLoader.getInstance().isModLoaded("no-such-mod"));
        // mixinConfigs maps each config file to the id of the mod that declared it, so exactly one
        // config, owned by this mod, is expected.
        assertEquals(Map.of("too-many-attributes.mixins.json", "too-many-attributes"), FabricLoaderImpl.INSTANCE.mixinConfigs());
    }

    @Test
    void everyListedMixinApplies() {
        // Each entry other than "applied" is kept as its "name=status" string, so a failure
        // message names the mixins that did not apply.
        Map<String, String> status = FabricLoaderImpl.INSTANCE.applyAllMixins();
        List<String> notApplied = status.entrySet().stream().filter(e -> !e.getValue().equals("applied")).map(Object::toString).toList();
        assertEquals(List.of(), notApplied);
        // The count is pinned, so adding a mixin to the config or removing one means changing 57
        // here.
        assertEquals(57, status.size());
    }

    @Test
    void accessorCastInTheModReadsTheStandInsFields() {
        FabricLoaderImpl.INSTANCE.boot(true);
        MinecraftServer server = new MinecraftServer();
        class_3222 player = new class_3222(server, server.method_30002(), new GameProfile(UUID.randomUUID(), "Alex"));
        // A 20-tick cooldown, then two updates that each advance it a tick: 20 - 2 = 18 ticks
        // remain.
        player.method_7357().method_7906(class_1802.ENDER_PEARL, 20);
        player.method_7357().update();
        player.method_7357().update();
        // TmaItemCooldowns casts the cooldown manager and its entry to ItemCooldownsAccessor/CooldownInstanceAccessor.
        assertEquals(18, TmaItemCooldowns.ticksRemaining(player, class_1802.ENDER_PEARL));
        // An item never put on cooldown reads 0 rather than failing.
        assertEquals(0, TmaItemCooldowns.ticksRemaining(player, class_1802.APPLE));
    }

    /** How many ids of the mod the registry holds. */
    @SuppressWarnings("unchecked")
    private static int ours(class_2378<?> registry) {
        // Counts entries whose id namespace equals MOD_ID; the unchecked cast lets method_10221
        // take an entry from a wildcard-typed registry.
        int count = 0;
        for (Object entry : registry) {
            if (((class_2378<Object>) registry).method_10221(entry).method_12836().equals(TooManyAttributes.MOD_ID)) count++;
        }
        return count;
    }

    /**
     * The main entrypoint fills Apoli's registries, the attributes, the game rules and the command tree; its tick loop
     * samples players into their attributes, and stopping the server clears the trackers.
     */
    @Test
    void serverStart() {
        // Server side only, so the counts below come from the main entrypoint alone.
        FabricLoaderImpl.INSTANCE.boot(false);
        Map<String, Integer> counts = Map.of("power", ours(ApoliRegistries.POWER_FACTORY),
                "entity_condition", ours(ApoliRegistries.ENTITY_CONDITION), "entity_action", ours(ApoliRegistries.ENTITY_ACTION),
                "bientity_condition", ours(ApoliRegistries.BIENTITY_CONDITION), "bientity_action", ours(ApoliRegistries.BIENTITY_ACTION),
                "block_condition", ours(ApoliRegistries.BLOCK_CONDITION), "block_action", ours(ApoliRegistries.BLOCK_ACTION),
                "damage_condition", ours(ApoliRegistries.DAMAGE_CONDITION), "attribute", ours(class_7923.field_41190));
        // Adding or removing any power, condition, action or attribute of the mod changes one of
        // these pinned numbers.
        assertEquals(Map.of("power", 28, "entity_condition", 52, "entity_action", 34, "bientity_condition", 6, "bientity_action", 12,
                "block_condition", 1, "block_action", 5, "damage_condition", 1, "attribute", 46), counts);

        MinecraftServer server = new MinecraftServer();
        List<String> console = new ArrayList<>();
        // Console lines are collected, and subList(1, 3) skips the first line so that only the two
        // gamerule replies are compared, with defaults 30 and none.
        server.setConsole(text -> console.add(text.getString()));
        server.start();
        class_3222 alex = server.createPlayer("Alex");
        server.runCommand("gamerule tmaPlayerExpiryDays");
        server.runCommand("gamerule whitelistFeedback");
        assertEquals(List.of("Gamerule tmaPlayerExpiryDays is currently set to: 30", "Gamerule whitelistFeedback is currently set to: none"),
                console.subList(1, 3));
        // All three of the mod's root literals must sit directly under the dispatcher root.
        assertEquals(3, server.method_3734().getDispatcher().getRoot().getChildren().stream()
                .filter(node -> List.of("tma", "tmavc", "disableshield").contains(node.getName())).count());

        alex.setSprinting(true);
        server.tick(3);
        // Three server ticks while sprinting give an attribute value of 3, one per tick.
        assertEquals(3, alex.method_5996(TmaAttributes.SPRINT_TICKS).method_6194());

        // The action is read by its type id through Apoli's registry, the same way a data pack
        // entry would be.
        Consumer<class_1297> hide = ApoliDataTypes.ENTITY_ACTION.read(JsonParser.parseString("{\"type\": \"too-many-attributes:hide_from_tablist\"}"));
        hide.accept(alex);
        assertTrue(PlayerMaskTracker.active());
        server.stop();
        // Stopping the server must reset the tracker that the hide action switched on.
        assertFalse(PlayerMaskTracker.active());
    }

    /** The client entrypoint takes the mod's channels and reports the keys the player holds on each client tick. */
    @Test
    void clientStart() {
        FabricLoaderImpl.INSTANCE.boot(true);
        for (class_2960 channel : List.of(TickRates.CHANNEL, CursorSpeed.CHANNEL, Fov.CHANNEL, Perspective.CHANNEL, Keys.FORCE_CHANNEL,
                CustomEffects.SYNC_CHANNEL)) {
            // registerGlobalReceiver returns false when a receiver already holds the channel, so
            // false proves the client entrypoint claimed each one; the channel id is the failure
            // message.
            assertFalse(ClientPlayNetworking.registerGlobalReceiver(channel, (client, handler, buf, sender) -> { }), channel.toString());
        }
        MinecraftServer server = new MinecraftServer();
        server.start();
        class_3222 alex = server.createPlayer("Alex");
        class_310 client = class_310.start(alex);
        try {
            client.field_1690.keys.get("key.jump").method_23481(true);
            // The client tick reports the pressed jump binding and the server tick takes the
            // report in, so both ticks are needed before Keys.held sees it.
            client.tick();
            server.tick();
            assertEquals(Set.of("key.jump"), Keys.held(alex));
        } finally {
            // Runs even when an assertion fails, so the client and server are both shut down.
            client.disconnect();
            server.stop();
        }
    }
}
