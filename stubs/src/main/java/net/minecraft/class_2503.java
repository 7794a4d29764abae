// Stand-in for Minecraft's class_2503 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2503 {
}
