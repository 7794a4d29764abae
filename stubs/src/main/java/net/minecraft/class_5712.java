// Stand-in for Minecraft's class_5712 (shell; members follow the mod's calls).
package net.minecraft;

public class class_5712 {
    public static class class_7397 {
    }
}
