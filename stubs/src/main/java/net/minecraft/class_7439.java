// Stand-in for Minecraft's class_7439 (shell; members follow the mod's calls).
package net.minecraft;

public class class_7439 {
}
