// Stand-in for Minecraft's class_2170 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2170 {
    public enum class_5364 {
    }
}
