// Stand-in for Simple Voice Chat's microphone packet received from a player.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

public class MicrophonePacket {
    private final UUID sender;
    private final byte[] data;
    private final boolean whispering;

    public MicrophonePacket(UUID sender, byte[] data, boolean whispering) {
        this.sender = sender;
        this.data = data;
        this.whispering = whispering;
    }

    public boolean isWhispering() {
        return whispering;
    }

    public StaticSoundPacket.Builder staticSoundPacketBuilder() {
        return new StaticSoundPacket.Builder(sender, data);
    }
}
