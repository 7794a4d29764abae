// Stand-in for Simple Voice Chat's event for a player leaving their voice group.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public class LeaveGroupEvent extends Event {
    private final VoicechatConnection connection;

    public LeaveGroupEvent(VoicechatConnection connection) {
        this.connection = connection;
    }

    public VoicechatConnection getConnection() {
        return connection;
    }
}
