// Stand-in for Minecraft's Inventory interface: a fixed number of item stack slots.
package net.minecraft;

public interface Inventory {
    int method_5439();
    class_1799 method_5438(int slot);
    void setStack(int slot, class_1799 stack);
    void method_5448();
}
