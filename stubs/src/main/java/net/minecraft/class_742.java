// Stand-in for Minecraft's class_742 (shell; members follow the mod's calls).
package net.minecraft;

public class class_742 {
}
