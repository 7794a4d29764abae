// Stand-in for Minecraft's class_2744 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2744 {
}
