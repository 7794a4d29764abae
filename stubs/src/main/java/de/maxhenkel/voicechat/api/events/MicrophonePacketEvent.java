// Stand-in for Simple Voice Chat's event for a microphone packet arriving from a player.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public class MicrophonePacketEvent extends Event {
    private final VoicechatConnection sender;
    private final MicrophonePacket packet;

    public MicrophonePacketEvent(VoicechatConnection sender, MicrophonePacket packet) {
        this.sender = sender;
        this.packet = packet;
    }

    public VoicechatConnection getSenderConnection() {
        return sender;
    }

    public MicrophonePacket getPacket() {
        return packet;
    }
}
