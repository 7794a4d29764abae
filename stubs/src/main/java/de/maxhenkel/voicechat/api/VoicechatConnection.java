// Stand-in for Simple Voice Chat's per-player connection: the voice server keeps its state here.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.packets.SoundPacket;

import java.util.ArrayList;
import java.util.List;

public class VoicechatConnection {
    private final ServerPlayer player;
    public boolean installed;
    public boolean disabled;
    public Group group;
    /** Every sound packet delivered to this player, in order. */
    public final List<SoundPacket> received = new ArrayList<>();

    public VoicechatConnection(ServerPlayer player, boolean installed) {
        this.player = player;
        this.installed = installed;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean isInstalled() {
        return installed;
    }
}
