// Stand-in for Minecraft's class_2172 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_2172 {
}
