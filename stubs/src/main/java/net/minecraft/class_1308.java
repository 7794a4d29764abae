// Stand-in for Minecraft's class_1308 (shell; members follow the mod's calls).
package net.minecraft;

public class class_1308 {
}
