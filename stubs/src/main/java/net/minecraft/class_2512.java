// Stand-in for Minecraft's class_2512 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2512 {
}
