// Stand-in for Minecraft's Item (class_1792): registered by id, with a stack size.
package net.minecraft;

public class class_1792 {
    private final int maxCount;

    public class_1792(int maxCount) { this.maxCount = maxCount; }
    public int getMaxCount() { return maxCount; }
    public class_2960 id() { return class_7923.field_41178.method_10221(this); }
    @Override public String toString() { return String.valueOf(id()); }
}
