// Stand-in for Minecraft's class_2556 (shell; members follow the mod's calls).
package net.minecraft;

public class class_2556 {
    public static class class_7603 {
    }
}
