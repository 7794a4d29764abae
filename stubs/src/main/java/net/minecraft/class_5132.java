// Stand-in for Minecraft's DefaultAttributeContainer (class_5132) and its builder (class_5133), per entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class class_5132 {
    public static class class_5133 {
        private final Map<class_1320, Double> values = new LinkedHashMap<>();

        public class_5133 method_26867(class_1320 attribute) { return add(attribute, attribute.getDefaultValue()); }
        public class_5133 add(class_1320 attribute, double value) {
            values.put(attribute, value);
            return this;
        }
        /**
         * The builder stays usable after build here; the real builder refuses further changes once
         * built.
         */
        public class_5132 build() { return new class_5132(values); }
    }

    private static final Map<class_1299<?>, class_5132> BY_TYPE = new HashMap<>();
    private final Map<class_1320, Double> values;

    private class_5132(Map<class_1320, Double> values) { this.values = new LinkedHashMap<>(values); }

    public static synchronized class_5132 of(class_1299<?> type) {
        return BY_TYPE.computeIfAbsent(type, t -> t.attributes() == null ? new class_5132(Map.of()) : t.attributes().get().build());
    }
    public void forEach(BiConsumer<class_1320, Double> action) { values.forEach(action); }
}
