// Stand-in for Minecraft's ItemCooldownManager (class_1796) and its entry (class_1797).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    public static class class_1797 {
        final int field_8027;
        class_1797(int endTick) { this.field_8027 = endTick; }
    }

    private final Map<class_1792, class_1797> field_8024 = new HashMap<>();
    private int field_8025;

    public void method_7906(class_1792 item, int duration) { field_8024.put(item, new class_1797(field_8025 + duration)); }
    public boolean method_7904(class_1792 item) { return field_8024.containsKey(item); }
    public void method_7900(class_1792 item) { field_8024.remove(item); }
    public void update() {
        field_8025++;
        field_8024.values().removeIf(entry -> entry.field_8027 <= field_8025);
    }
}
