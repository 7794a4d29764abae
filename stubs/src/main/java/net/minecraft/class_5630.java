// Stand-in for Minecraft's StackReference (class_5630): read and write access to one slot.
package net.minecraft;

public interface class_5630 {
    class_5630 field_27860 = new class_5630() {
        public class_1799 method_32327() { return class_1799.field_8037; }
        public boolean method_32332(class_1799 stack) { return false; }
    };

    class_1799 method_32327();
    boolean method_32332(class_1799 stack);

    static class_5630 method_32328(Inventory inventory, int slot) {
        return new class_5630() {
            public class_1799 method_32327() { return inventory.method_5438(slot); }
            public boolean method_32332(class_1799 stack) { inventory.setStack(slot, stack); return true; }
        };
    }
}
