// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the in-process client's end of its connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class class_634 {
    private final class_310 client;
    private final class_2535 connection;

    public class_634(class_310 client, class_2535 connection) {
        this.client = client;
        this.connection = connection;
    }

    public class_2535 method_48296() {
        return connection;
    }

    /** A packet from the server, as it arrives: custom payloads go to their receivers; entities appear and go. */
    public void onPacket(class_2596<?> packet) {
        if (packet instanceof class_2658 payload) ClientPlayNetworking.receive(client, this, payload);
        else if (packet instanceof class_1297.SpawnPacket spawn) onEntitySpawn(spawn);
        else if (packet instanceof class_2716 destroy) for (int id : destroy.entityIds()) client.world.removeEntity(id);
    }

    private void onEntitySpawn(class_1297.SpawnPacket spawn) {
        class_638 world = client.world;
        class_1297 entity;
        if (spawn.type() == class_1299.field_6097) {
            // Another player: its profile is the one in the server's player list.
            class_3222 other = client.serverPlayer.field_13995.method_3760().method_14602(spawn.uuid());
            entity = new class_742(world, other != null ? other.method_7334() : new GameProfile(spawn.uuid(), null));
        } else {
            entity = spawn.type().method_5883(world);
            if (entity == null) return;
        }
        entity.method_5838(spawn.id());
        entity.method_5826(spawn.uuid());
        entity.method_5808(spawn.x(), spawn.y(), spawn.z(), spawn.yaw(), spawn.pitch());
        world.addEntity(entity);
    }
}
