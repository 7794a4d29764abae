// Stand-in for Minecraft's class_1702 (shell; members follow the mod's calls).
package net.minecraft;

public class class_1702 {
}
