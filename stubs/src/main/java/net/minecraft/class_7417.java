// Stand-in for Minecraft's class_7417 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_7417 {
}
