// Stand-in for Minecraft's class_3298 (shell; members follow the mod's calls).
package net.minecraft;

public class class_3298 {
}
