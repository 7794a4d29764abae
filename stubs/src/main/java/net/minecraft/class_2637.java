// Stand-in for Minecraft's ChunkDeltaUpdateS2CPacket (class_2637): new states of several blocks in one section.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class class_2637 implements class_2596<class_2602> {
    private final Map<class_2338, class_2680> changes;

    public class_2637(Map<class_2338, class_2680> changes) {
        this.changes = new LinkedHashMap<>(changes);
    }

    public void method_30621(BiConsumer<class_2338, class_2680> visitor) {
        changes.forEach(visitor);
    }
}
