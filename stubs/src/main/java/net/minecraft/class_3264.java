// Stand-in for Minecraft's class_3264 (shell; members follow the mod's calls).
package net.minecraft;

public enum class_3264 {
}
