// Stand-in for Minecraft's class_1299 (shell; members follow the mod's calls).
package net.minecraft;

public class class_1299<T> {
}
