// Stand-in for Simple Voice Chat's sound packet heard from the speaking entity (proximity audio).
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

public class EntitySoundPacket extends SoundPacket {
    public EntitySoundPacket(UUID sender, byte[] data) {
        super(sender, data);
    }
}
