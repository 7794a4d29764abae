// Stand-in for Minecraft's class_2752 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2752 {
}
