// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and optional NBT.
package net.minecraft;

import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count;
    private class_2487 nbt;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }
    public class_2487 getNbt() { return nbt; }
    public void setNbt(class_2487 nbt) { this.nbt = nbt; }
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        if (nbt != null) {
            copy.nbt = new class_2487();
            copy.nbt.method_10543(nbt);
        }
        return copy;
    }
    public static boolean method_7973(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.item == b.item && a.count == b.count && Objects.equals(a.nbt, b.nbt);
    }
    public class_2561 method_7954() {
        // Minecraft brackets the display name, colored by rarity with a hover tooltip; this
        // brackets the item id's path with no styling, as [apple].
        return class_2561.method_43470("[" + method_7909().id().method_12832() + "]");
    }
    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
