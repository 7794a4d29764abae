// Stand-in for Minecraft's class_2547 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_2547 {
}
