// Stand-in for Minecraft's class_2257 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2257 {
}
