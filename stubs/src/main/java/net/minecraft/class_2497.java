// Stand-in for Minecraft's class_2497 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2497 {
}
