// Stand-in for Minecraft's class_5354 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_5354 {
}
