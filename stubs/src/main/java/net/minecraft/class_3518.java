// Stand-in for Minecraft's class_3518 (shell; members follow the mod's calls).
package net.minecraft;

public class class_3518 {
}
