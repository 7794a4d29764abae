// Stand-in for Minecraft's SignedMessage (class_7471): a player's chat message (signing is not modelled).
package net.minecraft;

public final class class_7471 {
    private final String content;

    public class_7471(String content) {
        this.content = content;
    }

    /** The text the player typed. */
    public String method_44862() {
        return content;
    }
}
