// Stand-in for Minecraft's class_1297 (shell; members follow the mod's calls).
package net.minecraft;

public class class_1297 {
    public enum class_5529 {
    }
}
