// Stand-in for Minecraft's class_4081 (shell; members follow the mod's calls).
package net.minecraft;

public enum class_4081 {
}
