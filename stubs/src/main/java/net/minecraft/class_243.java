// Stand-in for Minecraft's class_243 (shell; members follow the mod's calls).
package net.minecraft;

public class class_243 {
}
