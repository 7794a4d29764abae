// Stand-in for Minecraft's PlayerManager (class_3324): joins, respawns and leaves players, and broadcasts messages to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, class_3222> byUuid = new LinkedHashMap<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    public void method_14570(class_2535 connection, class_3222 player) {
        new class_3244(server, connection, player);
        server.getUserCache().add(player.method_7334());
        players.add(player);
        byUuid.put(player.method_5667(), player);
        EnumSet<class_2703.class_5893> actions = EnumSet.of(class_2703.class_5893.field_29136, class_2703.class_5893.field_40700);
        for (class_3222 other : players) if (other != player) other.field_13987.method_14364(new class_2703(actions, List.of(player)));
        player.field_13987.method_14364(new class_2703(actions, new ArrayList<>(players)));
        // A plain literal line here; Minecraft broadcasts a translatable join message in yellow.
        method_43514(class_2561.method_43470(player.method_5820() + " joined the game"), false);
        player.method_51469().onPlayerConnected(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, (channel, buf) -> ServerPlayNetworking.send(player, channel, buf), server);
    }
    public void remove(class_3222 player) {
        if (!players.remove(player)) return;
        byUuid.remove(player.method_5667());
        player.method_51469().removeEntity(player, class_1297.class_5529.UNLOADED);
        for (class_3222 other : players) other.field_13987.method_14364(new class_7828(List.of(player.method_5667())));
        // Minecraft's player manager sends no leave message on removal; its network handler
        // broadcasts a translatable one on disconnect.
        method_43514(class_2561.method_43470(player.method_5820() + " left the game"), false);
    }
    /** The respawn screen's answer: a fresh player entity on the same connection (profile, id, permission kept). */
    public class_3222 respawn(class_3222 old) {
        class_3218 world = old.method_51469();
        world.removeEntity(old, class_1297.class_5529.field_26999);
        // Only profile, entity id and permission level carry over, in the same world; Minecraft
        // also copies the old player's data, picks a spawn point and sends a respawn packet.
        class_3222 player = new class_3222(server, world, old.method_7334());
        player.method_5838(old.method_5628());
        player.setPermissionLevel(old.getPermissionLevel());
        player.field_13987 = old.field_13987;
        player.field_13987.field_14140 = player;
        players.set(players.indexOf(old), player);
        byUuid.put(player.method_5667(), player);
        // Others start tracking the new entity only after its powers are copied across, as in the game.
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, false);
        world.onPlayerConnected(player);
        return player;
    }
    public List<class_3222> method_14571() { return players; }
    public class_3222 method_14602(UUID uuid) { return byUuid.get(uuid); }

    public void method_43514(class_2561 message, boolean overlay) {
        server.sendMessage(message);
        for (class_3222 player : players) player.method_7353(message, overlay);
    }
    public void method_14564(class_1657 source, class_2561 message) {
        class_268 team = server.method_3845().method_1164(source.method_5820());
        if (team == null) return;
        for (class_3222 player : players) {
            if (player != source && team == server.method_3845().method_1164(player.method_5820())) player.method_43496(message);
        }
    }
    public void method_14565(class_1657 source, class_2561 message) {
        class_268 team = server.method_3845().method_1164(source.method_5820());
        if (team == null) {
            method_43514(message, false);
            return;
        }
        for (class_3222 player : players) {
            if (team != server.method_3845().method_1164(player.method_5820())) player.method_43496(message);
        }
    }
}
