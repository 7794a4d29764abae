// Stand-in for Minecraft's SpriteAtlasHolder (class_4075): one sprite per texture id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_4075 {
    private final Map<class_2960, class_1058> sprites = new HashMap<>();

    protected class_1058 method_18667(class_2960 id) {
        return sprites.computeIfAbsent(id, class_1058::new);
    }
}
