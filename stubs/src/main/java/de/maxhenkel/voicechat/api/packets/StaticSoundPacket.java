// Stand-in for Simple Voice Chat's non-positional sound packet (group audio, relays).
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

public class StaticSoundPacket extends SoundPacket {
    public StaticSoundPacket(UUID sender, byte[] data) {
        super(sender, data);
    }

    public static class Builder {
        private final UUID sender;
        private final byte[] data;

        public Builder(UUID sender, byte[] data) {
            this.sender = sender;
            this.data = data;
        }

        public StaticSoundPacket build() {
            return new StaticSoundPacket(sender, data);
        }
    }
}
