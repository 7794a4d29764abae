// Stand-in for Minecraft's class_2945 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2945 {
    public enum class_7834 {
    }
}
