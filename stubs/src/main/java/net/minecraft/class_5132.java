// Stand-in for Minecraft's class_5132 (shell; members follow the mod's calls).
package net.minecraft;

public class class_5132 {
    public static class class_5133 {
    }
}
