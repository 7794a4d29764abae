// Stand-in for Minecraft's class_2824 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2824 {
    public static class class_5908 {
    }
}
