// Stand-in for Minecraft's class_1352 (shell; members follow the mod's calls).
package net.minecraft;

public class class_1352 {
    public static class class_4134 {
    }
}
