// Stand-in for Minecraft's Stat (class_3445): a statistic of a type about a value (an item, block, entity type or custom id).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class class_3445<T> extends class_274 {
    /** One player's statistic values. */
    public static final class Handler {
        private final Map<class_3445<?>, Integer> values = new HashMap<>();
        public int method_15025(class_3445<?> stat) { return values.getOrDefault(stat, 0); }
        /**
         * Adds without a cap, so it can overflow; Minecraft stops at Integer.MAX_VALUE.
         */
        public void increase(class_3445<?> stat, int amount) { values.merge(stat, amount, Integer::sum); }
    }

    private static final Set<String> TYPES = Set.of("custom", "mined", "crafted", "used", "broken", "picked_up", "dropped", "killed", "killed_by");
    public static final class_3445<class_2960> PLAY_TIME = custom("play_time");
    public static final class_3445<class_2960> DEATHS = custom("deaths");
    public static final class_3445<class_2960> JUMP = custom("jump");

    private class_3445(String name) {
        super(name);
    }
    public static class_3445<class_2960> custom(String path) {
        return (class_3445<class_2960>) parse("minecraft.custom:minecraft." + path);
    }
    /** The statistic named "<ns>.<type>:<ns>.<value>", or null when the name isn't one. */
    public static synchronized class_3445<?> parse(String name) {
        class_274 known = CRITERIA.get(name);
        if (known instanceof class_3445<?> stat) return stat;
        int colon = name.indexOf(':');
        if (colon < 0) return null;
        class_2960 type = dotted(name.substring(0, colon)), value = dotted(name.substring(colon + 1));
        if (type == null || value == null || !TYPES.contains(type.method_12832())) return null;
        // Any well-formed value is accepted for a listed type; Minecraft needs the value
        // registered for that type.
        return new class_3445<>(name);
    }
    private static class_2960 dotted(String part) {
        int dot = part.indexOf('.');
        return dot < 0 ? null : class_2960.method_12829(part.substring(0, dot) + ":" + part.substring(dot + 1));
    }
    @Override public String toString() { return getName(); }
}
