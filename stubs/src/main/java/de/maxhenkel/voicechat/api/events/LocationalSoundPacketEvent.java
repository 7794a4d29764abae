// Stand-in for Simple Voice Chat's event for a locational sound packet about to reach a listener.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;

public class LocationalSoundPacketEvent extends SoundPacketEvent<LocationalSoundPacket> {
    public LocationalSoundPacketEvent(VoicechatConnection receiver, LocationalSoundPacket packet) {
        super(receiver, packet);
    }
}
