// Stand-in for Simple Voice Chat's event for a static sound packet about to reach a listener.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

public class StaticSoundPacketEvent extends SoundPacketEvent<StaticSoundPacket> {
    public StaticSoundPacketEvent(VoicechatConnection receiver, StaticSoundPacket packet) {
        super(receiver, packet);
    }
}
