// Stand-in for Minecraft's class_2350 (shell; members follow the mod's calls).
package net.minecraft;

public enum class_2350 {
    ;
    public enum class_2351 {
    }
}
