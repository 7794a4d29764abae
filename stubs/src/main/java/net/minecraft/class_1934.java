// Stand-in for Minecraft's class_1934 (shell; members follow the mod's calls).
package net.minecraft;

public enum class_1934 {
}
