// Stand-in for Minecraft's class_3300 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_3300 {
}
