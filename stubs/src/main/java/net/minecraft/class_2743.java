// Stand-in for Minecraft's class_2743 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2743 {
}
