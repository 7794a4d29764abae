// Stand-in for Simple Voice Chat's sound packet sent to a listener: whose audio, and the audio bytes.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

public abstract class SoundPacket {
    private final UUID sender;
    private final byte[] data;

    protected SoundPacket(UUID sender, byte[] data) {
        this.sender = sender;
        this.data = data;
    }

    public byte[] getOpusEncodedData() {
        return data;
    }
}
