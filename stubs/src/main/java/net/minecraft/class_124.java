// Stand-in for Minecraft's class_124 (shell; members follow the mod's calls).
package net.minecraft;

public enum class_124 {
}
