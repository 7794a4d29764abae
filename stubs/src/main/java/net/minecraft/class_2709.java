// Stand-in for Minecraft's PositionFlag (class_2709): which coordinates of a teleport packet are relative (x, y, z).
package net.minecraft;

public enum class_2709 {
    field_12400, field_12398, field_12403
}
