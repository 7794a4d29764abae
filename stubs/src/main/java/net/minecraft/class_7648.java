// Stand-in for Minecraft's class_7648 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_7648 {
}
