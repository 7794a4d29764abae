// Stand-in for Minecraft's class_3898 (shell; members follow the mod's calls).
package net.minecraft;

public class class_3898 {
    public static class class_3208 {
    }
}
