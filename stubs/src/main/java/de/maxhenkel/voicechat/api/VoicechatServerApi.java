// Stand-in for Simple Voice Chat's server-side API.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    double getVoiceChatDistance();

    VoicechatConnection getConnectionOf(UUID player);

    void sendStaticSoundPacketTo(VoicechatConnection receiver, StaticSoundPacket packet);
}
