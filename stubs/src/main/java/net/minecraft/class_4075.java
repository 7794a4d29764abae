// Stand-in for Minecraft's class_4075 (shell; members follow the mod's calls).
package net.minecraft;

public class class_4075 {
}
