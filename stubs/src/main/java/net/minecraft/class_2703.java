// Stand-in for Minecraft's PlayerListS2CPacket (class_2703): player list entries with the actions that apply
// them (class_5893: add, show the display name, list or unlist).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public class class_2703 implements class_2596<class_2602> {
    private final EnumSet<class_5893> actions;
    private final List<class_2705> field_12369;

    /** Entries for the players: listed, no latency, display name or chat session (the game mode is not tracked here). */
    public class_2703(EnumSet<class_5893> actions, Collection<class_3222> players) {
        this.actions = actions;
        this.field_12369 = players.stream()
                .map(p -> new class_2705(p.method_5667(), p.method_7334(), true, 0, null, null, null)).toList();
    }

    public EnumSet<class_5893> method_46327() {
        return actions;
    }

    public List<class_2705> method_46329() {
        return field_12369;
    }

    public record class_2705(UUID comp_1106, GameProfile comp_1107, boolean comp_1108, int comp_1109,
                             class_1934 comp_1110, class_2561 comp_1111, Object comp_1112) {
    }

    public enum class_5893 {
        field_29136, field_29139, field_40700
    }
}
