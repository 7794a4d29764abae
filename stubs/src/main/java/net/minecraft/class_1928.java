// Stand-in for Minecraft's class_1928 (shell; members follow the mod's calls).
package net.minecraft;

public class class_1928 {
    public static class class_4312 {
    }
    public static class class_4313<T> {
    }
    public static class class_4314<T> {
    }
    public static class class_4315<T> {
    }
    public static class class_5198 {
    }
}
