// Stand-in for Minecraft's class_3244 (shell; members follow the mod's calls).
package net.minecraft;

public class class_3244 {
}
