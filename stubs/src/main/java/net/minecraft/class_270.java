// Stand-in for Minecraft's class_270 (shell; members follow the mod's calls).
package net.minecraft;

public class class_270 {
    public static class class_272 {
    }
}
