// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (hotbar first), armor and offhand.
package net.minecraft;

import java.util.Arrays;

public class class_1661 extends SimpleInventory {
    public int selectedSlot;
    private final class_1799[] armor = new class_1799[4];
    private class_1799 offHand = class_1799.field_8037;

    public class_1661() {
        super(36);
        Arrays.fill(armor, class_1799.field_8037);
    }

    public class_1799 equipped(class_1304 slot) {
        if (slot == class_1304.field_6173) return method_5438(selectedSlot);
        if (slot == class_1304.field_6171) return offHand;
        return armor[slot.armorIndex()];
    }
    public void equip(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) setStack(selectedSlot, stack);
        else if (slot == class_1304.field_6171) offHand = stack;
        else armor[slot.armorIndex()] = stack;
    }
    @Override public void method_5448() {
        super.method_5448();
        Arrays.fill(armor, class_1799.field_8037);
        offHand = class_1799.field_8037;
    }
    public void method_7373(double scrollAmount) {
        int step = (int) Math.signum(scrollAmount);
        selectedSlot = Math.floorMod(selectedSlot - step, 9);
    }
}
