// Stand-in for Minecraft's class_5630 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_5630 {
}
