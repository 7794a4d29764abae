// Stand-in for Simple Voice Chat's event for a player's voice state changing (connected, disabled, gone).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

import java.util.UUID;

public class PlayerStateChangedEvent extends Event {
    private final UUID player;
    private final VoicechatConnection connection;
    private final boolean disabled;

    /** A null connection means the player left voice chat. */
    public PlayerStateChangedEvent(UUID player, VoicechatConnection connection) {
        this.player = player;
        this.connection = connection;
        this.disabled = connection != null && connection.disabled;
    }

    public UUID getPlayerUuid() {
        return player;
    }

    public VoicechatConnection getConnection() {
        return connection;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
