// Stand-in for Minecraft's class_1796 (shell; members follow the mod's calls).
package net.minecraft;

public class class_1796 {
    public static class class_1797 {
    }
}
