// Stand-in for Minecraft's class_5498 (shell; members follow the mod's calls).
package net.minecraft;

public enum class_5498 {
}
