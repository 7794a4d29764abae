// Stand-in for Simple Voice Chat's events for a sound packet about to reach a listener.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.SoundPacket;

public abstract class SoundPacketEvent<P extends SoundPacket> extends Event {
    private final VoicechatConnection receiver;
    private final P packet;

    protected SoundPacketEvent(VoicechatConnection receiver, P packet) {
        this.receiver = receiver;
        this.packet = packet;
    }

    public VoicechatConnection getReceiverConnection() {
        return receiver;
    }

    public P getPacket() {
        return packet;
    }
}
