// Stand-in for Simple Voice Chat's wrapper around a Minecraft server player.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

import net.minecraft.class_3222;

public class ServerPlayer {
    private final class_3222 player;

    public ServerPlayer(class_3222 player) {
        this.player = player;
    }

    public UUID getUuid() {
        return player.method_5667();
    }

    public Object getEntity() {
        return player;
    }
}
