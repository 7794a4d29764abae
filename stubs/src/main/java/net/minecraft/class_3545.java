// Stand-in for Minecraft's class_3545 (shell; members follow the mod's calls).
package net.minecraft;

public class class_3545<T1, T2> {
}
