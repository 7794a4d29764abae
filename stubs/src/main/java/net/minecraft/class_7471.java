// Stand-in for Minecraft's SignedMessage (class_7471): a player's chat message (signing is not modelled).
package net.minecraft;

import java.util.UUID;

public final class class_7471 {
    private final UUID sender;
    private final String content;

    public class_7471(UUID sender, String content) {
        this.sender = sender;
        this.content = content;
    }

    public UUID sender() {
        return sender;
    }

    /** The text the player typed. */
    public String method_44862() {
        return content;
    }
}
