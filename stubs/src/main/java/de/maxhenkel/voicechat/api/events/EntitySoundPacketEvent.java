// Stand-in for Simple Voice Chat's event for a entity sound packet about to reach a listener.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.EntitySoundPacket;

public class EntitySoundPacketEvent extends SoundPacketEvent<EntitySoundPacket> {
    public EntitySoundPacketEvent(VoicechatConnection receiver, EntitySoundPacket packet) {
        super(receiver, packet);
    }
}
