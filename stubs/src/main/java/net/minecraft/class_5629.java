// Stand-in for Minecraft's class_5629 (shell; members follow the mod's calls).
package net.minecraft;

public class class_5629 {
}
