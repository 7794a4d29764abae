// Stand-in for Minecraft's class_2765 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2765 {
}
