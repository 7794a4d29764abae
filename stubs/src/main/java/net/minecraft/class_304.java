// Stand-in for Minecraft's KeyBinding (class_304).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> field_1657 = new HashMap<>();
    private final String id;
    private boolean pressed;
    private int field_1661;

    public class_304(String id) {
        this.id = id;
        field_1657.put(id, this);
    }

    public String method_1431() {
        return id;
    }

    public boolean method_1434() {
        return pressed;
    }

    /** Consumes one queued press. */
    public boolean method_1436() {
        // Nothing here queues a press, so this stub always gives false; Minecraft counts each key
        // press.
        if (field_1661 == 0) return false;
        field_1661--;
        return true;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    public static void method_1437() {
        for (class_304 binding : field_1657.values()) {
            binding.field_1661 = 0;
            binding.method_23481(false);
        }
    }
}
