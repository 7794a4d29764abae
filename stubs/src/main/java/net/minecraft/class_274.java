// Stand-in for Minecraft's ScoreboardCriterion (class_274): criteria by name; statistic names make statistic criteria.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_274 {
    static final Map<String, class_274> CRITERIA = new HashMap<>();
    public static final class_274 DUMMY = new class_274("dummy");
    private final String name;

    public class_274(String name) {
        this.name = name;
        CRITERIA.put(name, this);
    }
    public String getName() { return name; }

    /** A known criterion, or a statistic criterion "<type>:<value>" (like minecraft.custom:minecraft.jump) made on first use. */
    public static synchronized Optional<class_274> method_1224(String name) {
        class_274 known = CRITERIA.get(name);
        if (known != null) return Optional.of(known);
        return Optional.ofNullable(class_3445.parse(name));
    }
}
