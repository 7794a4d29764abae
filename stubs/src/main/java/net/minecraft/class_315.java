// Stand-in for Minecraft's GameOptions (class_315).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_315 {
    private class_5498 perspective = class_5498.FIRST_PERSON;
    public float fovEffectScale = 1.0f;
    /** The game's key bindings by id. */
    public final Map<String, class_304> keys = new LinkedHashMap<>();

    public class_315() {
        // Only these eleven bindings exist in this stub, far fewer than Minecraft's options hold.
        for (String id : new String[] {"key.forward", "key.left", "key.back", "key.right", "key.jump",
                "key.sneak", "key.sprint", "key.attack", "key.use", "key.drop", "key.swapOffhand"}) {
            keys.put(id, new class_304(id));
        }
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }
}
