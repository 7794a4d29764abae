// Stand-in for Minecraft's class_1268 (shell; members follow the mod's calls).
package net.minecraft;

public enum class_1268 {
}
