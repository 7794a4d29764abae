// Stand-in for Minecraft's class_8043 (shell; members follow the mod's calls).
package net.minecraft;

public class class_8043 {
}
