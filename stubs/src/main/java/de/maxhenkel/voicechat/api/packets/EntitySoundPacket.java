// Stand-in for Simple Voice Chat's sound packet heard from the speaking entity (proximity audio).
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

public class EntitySoundPacket extends SoundPacket {
    private final boolean whispering;

    public EntitySoundPacket(UUID sender, byte[] data, boolean whispering) {
        super(sender, data);
        this.whispering = whispering;
    }

    public boolean isWhispering() {
        return whispering;
    }
}
