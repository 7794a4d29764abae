// Stand-in for Minecraft's class_2596 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_2596<T> {
}
