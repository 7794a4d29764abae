// Stand-in for Minecraft's class_5900 (shell; members follow the mod's calls).
package net.minecraft;

public class class_5900 {
    public static class class_5901 {
    }
    public static class class_5902 {
    }
}
