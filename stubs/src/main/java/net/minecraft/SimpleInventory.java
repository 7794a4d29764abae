// Stand-in for Minecraft's SimpleInventory: a plain list of slots (the player's ender chest).
package net.minecraft;

import java.util.Arrays;

public class SimpleInventory implements Inventory {
    private final class_1799[] stacks;

    public SimpleInventory(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }
    public int method_5439() { return stacks.length; }
    public class_1799 method_5438(int slot) { return stacks[slot]; }
    public void setStack(int slot, class_1799 stack) { stacks[slot] = stack; }
    public void method_5448() { Arrays.fill(stacks, class_1799.field_8037); }
}
