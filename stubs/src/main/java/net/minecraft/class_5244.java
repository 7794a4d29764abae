// Stand-in for Minecraft's class_5244 (shell; members follow the mod's calls).
package net.minecraft;

public class class_5244 {
}
