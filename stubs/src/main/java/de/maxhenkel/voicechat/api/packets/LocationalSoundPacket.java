// Stand-in for Simple Voice Chat's sound packet heard from a fixed position.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

import net.minecraft.class_243;

public class LocationalSoundPacket extends SoundPacket {
    private final class_243 position;

    public LocationalSoundPacket(UUID channel, byte[] data, class_243 position) {
        super(channel, data);
        this.position = position;
    }

    public class_243 getPosition() {
        return position;
    }
}
