// Stand-in for Minecraft's class_6880 (shell; members follow the mod's calls).
package net.minecraft;

public interface class_6880<T> {
    public static class class_6883<T> {
    }
}
