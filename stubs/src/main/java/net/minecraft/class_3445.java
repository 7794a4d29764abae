// Stand-in for Minecraft's class_3445 (shell; members follow the mod's calls).
package net.minecraft;

public class class_3445<T> {
}
