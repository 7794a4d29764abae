// Stand-in for Minecraft's class_2846 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2846 {
    public enum class_2847 {
    }
}
