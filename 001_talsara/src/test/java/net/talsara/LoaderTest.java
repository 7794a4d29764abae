package net.talsara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.talsara.power.TmaItemCooldowns;
import org.junit.jupiter.api.Test;

/** The loader stand-in boots the mod from its own fabric.mod.json and mixin config (issue 7). */
class LoaderTest {

    @Test
    void findsTheModAndItsMixinConfig() {
        FabricLoaderImpl.INSTANCE.boot(true);
        assertTrue(FabricLoader.getInstance().isModLoaded("too-many-attributes"));
        assertTrue(FabricLoader.getInstance().isModLoaded("minecraft"));
        assertFalse(FabricLoader.getInstance().isModLoaded("no-such-mod"));
        assertEquals(Map.of("too-many-attributes.mixins.json", "too-many-attributes"), FabricLoaderImpl.INSTANCE.mixinConfigs());
    }

    @Test
    void everyListedMixinApplies() {
        Map<String, String> status = FabricLoaderImpl.INSTANCE.applyAllMixins();
        List<String> notApplied = status.entrySet().stream().filter(e -> !e.getValue().equals("applied")).map(Object::toString).toList();
        assertEquals(List.of(), notApplied);
        assertEquals(57, status.size());
    }

    @Test
    void accessorCastInTheModReadsTheStandInsFields() {
        FabricLoaderImpl.INSTANCE.boot(true);
        MinecraftServer server = new MinecraftServer();
        class_3222 player = new class_3222(server, server.method_30002(), new GameProfile(UUID.randomUUID(), "Alex"));
        player.method_7357().method_7906(class_1802.ENDER_PEARL, 20);
        player.method_7357().update();
        player.method_7357().update();
        // TmaItemCooldowns casts the cooldown manager and its entry to ItemCooldownsAccessor/CooldownInstanceAccessor.
        assertEquals(18, TmaItemCooldowns.ticksRemaining(player, class_1802.ENDER_PEARL));
        assertEquals(0, TmaItemCooldowns.ticksRemaining(player, class_1802.APPLE));
    }
}
