// Stand-in for Minecraft's SoundCategory (class_3419).
package net.minecraft;

import java.util.Locale;

public enum class_3419 {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;

    public String getName() { return name().toLowerCase(Locale.ROOT); }
}
