// Stand-in for Minecraft's class_2703 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2703 {
    public static class class_2705 {
    }
    public enum class_5893 {
    }
}
