// Stand-in for Minecraft's Brain (class_4095): memories that expire, ticked with the mob.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_4095<E extends class_1309> {
    private final Map<class_4140<?>, Object> memories = new HashMap<>();
    private final Map<class_4140<?>, Long> expiries = new HashMap<>();
    public int ticks;

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) { return Optional.ofNullable((U) memories.get(type)); }
    public <U> void remember(class_4140<U> type, U value, long ticks) {
        memories.put(type, value);
        if (ticks > 0) expiries.put(type, ticks); else expiries.remove(type);
    }
    /**
     * Only counts ticks and ages out memories with an expiry; the game's brain tick also runs its
     * sensors and tasks.
     */
    public void method_19542(class_3218 world, E entity) {
        ticks++;
        expiries.replaceAll((type, left) -> left - 1);
        expiries.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            memories.remove(e.getKey());
            return true;
        });
    }
}
