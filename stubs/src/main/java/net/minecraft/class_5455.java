// Stand-in for Minecraft's class_5455 (shell; members follow the mod's calls).
package net.minecraft;

public class class_5455 {
    public static class class_6890 {
    }
}
