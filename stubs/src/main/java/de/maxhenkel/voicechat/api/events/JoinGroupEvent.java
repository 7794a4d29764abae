// Stand-in for Simple Voice Chat's event for a player joining a voice group.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

public class JoinGroupEvent extends Event {
    private final VoicechatConnection connection;
    private final Group group;

    public JoinGroupEvent(VoicechatConnection connection, Group group) {
        this.connection = connection;
        this.group = group;
    }

    public VoicechatConnection getConnection() {
        return connection;
    }

    public Group getGroup() {
        return group;
    }
}
