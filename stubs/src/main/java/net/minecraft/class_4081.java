// Stand-in for Minecraft's StatusEffectCategory (class_4081).
package net.minecraft;

/**
 * Holds a lowercase name for toString; the game's category holds a text formatting color instead.
 */
public enum class_4081 {
    field_18271("beneficial"), field_18272("harmful"), field_18273("neutral");

    private final String name;

    class_4081(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
