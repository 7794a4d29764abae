// Stand-in for Simple Voice Chat's sound packet heard from a fixed position.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

public class LocationalSoundPacket extends SoundPacket {
    public LocationalSoundPacket(UUID channel, byte[] data) {
        super(channel, data);
    }
}
