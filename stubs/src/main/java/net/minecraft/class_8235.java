// Stand-in for Minecraft's class_8235 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_8235 {
}
