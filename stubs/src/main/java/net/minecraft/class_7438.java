// Stand-in for Minecraft's ChatMessageS2CPacket (class_7438): a player's chat message as sent to a client:
// sender, index, signature, body, unsigned (rewritten) content, filter mask and chat type.
package net.minecraft;

import java.util.BitSet;
import java.util.UUID;

public record class_7438(UUID comp_1099, int comp_1100, byte[] comp_1101, Body comp_1102, class_2561 comp_1103,
                         BitSet comp_1104, class_2556.class_7603 comp_943) implements class_2596<class_2602> {
    /** The signed body: the text as the player typed it. */
    public record Body(String comp_1090) {
    }
}
