// Stand-in for Minecraft's DamageTracker (class_1283): remembers recent hits and words the death message.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1283 {
    private record Hit(class_1282 source, float amount) {}

    private final class_1309 entity;
    private final List<Hit> recent = new ArrayList<>();

    public class_1283(class_1309 entity) { this.entity = entity; }
    public void onDamage(class_1282 source, float amount) {
        recent.add(new Hit(source, amount));
        if (recent.size() > 16) recent.remove(0);
    }
    /**
     * Builds literal English text, whereas the game builds a translatable death.attack message
     * from the last hit.
     */
    public class_2561 method_5548() {
        String victim = entity.method_5476().getString();
        if (recent.isEmpty()) return class_2561.method_43470(victim + " died");
        class_1282 last = recent.get(recent.size() - 1).source();
        class_1297 attacker = last.method_5529();
        return class_2561.method_43470(attacker == null ? victim + " died (" + last.method_5525() + ")"
                : victim + " was slain by " + attacker.method_5476().getString());
    }
}
