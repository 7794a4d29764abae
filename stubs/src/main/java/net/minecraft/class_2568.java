// Stand-in for Minecraft's class_2568 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2568 {
    public enum class_5247 {
    }
    public static class class_5248 {
    }
}
