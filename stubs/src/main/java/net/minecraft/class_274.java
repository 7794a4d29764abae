// Stand-in for Minecraft's class_274 (shell; members follow the mod's calls).
package net.minecraft;

public class class_274 {
}
