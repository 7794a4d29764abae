// Stand-in for Minecraft's class_5250 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_5250 {
}
