// Stand-in for Minecraft's Path (class_11): where a mob is walking to, and how close counts as arrived.
package net.minecraft;

public record class_11(class_243 target, int reach) {
}
