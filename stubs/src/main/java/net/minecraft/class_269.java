// Stand-in for Minecraft's class_269 (shell; members follow the mod's calls).
package net.minecraft;

public class class_269 {
}
