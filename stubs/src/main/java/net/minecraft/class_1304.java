// Stand-in for Minecraft's class_1304 (shell; members follow the mod's calls).
package net.minecraft;

public enum class_1304 {
}
