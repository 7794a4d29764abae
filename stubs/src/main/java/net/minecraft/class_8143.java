// Stand-in for Minecraft's class_8143 (shell; members follow the mod's calls).
package net.minecraft;

public class class_8143 {
}
