// Stand-in for Minecraft's class_7924 (shell; members follow the mod's calls).
package net.minecraft;

public class class_7924 {
}
