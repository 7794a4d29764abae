// Stand-in for Minecraft's EquipmentSlot (class_1304), with its command slot number.
package net.minecraft;

public enum class_1304 {
    field_6173(98, -1), field_6171(99, -1), field_6166(100, 0), field_6172(101, 1), field_6174(102, 2), field_6169(103, 3);

    private final int slotId;
    private final int armorIndex;

    class_1304(int slotId, int armorIndex) {
        this.slotId = slotId;
        this.armorIndex = armorIndex;
    }
    public int slotId() { return slotId; }
    public int armorIndex() { return armorIndex; }
}
