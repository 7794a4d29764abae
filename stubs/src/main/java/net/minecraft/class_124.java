// Stand-in for Minecraft's Formatting (class_124): a text formatting code, as a team's colour.
package net.minecraft;

public enum class_124 {
    field_1051
}
