// Stand-in for Apoli's HudRender: how a power's bar is drawn (read from JSON, carried with the power).
package io.github.apace100.apoli.util;

import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import net.minecraft.class_2960;

public record HudRender(boolean shouldRender, int barIndex, class_2960 spriteLocation) {
    public static final HudRender DONT_RENDER = new HudRender(false, 0, null);

    /**
     * Reads only three fields; Apoli's HudRender also has a condition and an inverted flag, which
     * this stub neither reads nor writes.
     */
    private static final SerializableData DATA = new SerializableData()
        .add("should_render", SerializableDataTypes.BOOLEAN, true)
        .add("bar_index", SerializableDataTypes.INT, 0)
        .add("sprite_location", SerializableDataTypes.IDENTIFIER, null);

    public static final SerializableDataType<HudRender> DATA_TYPE = new SerializableDataType<>(HudRender.class,
        (buf, hud) -> {
            SerializableData.Instance data = DATA.new Instance();
            data.set("should_render", hud.shouldRender);
            data.set("bar_index", hud.barIndex);
            data.set("sprite_location", hud.spriteLocation);
            DATA.write(buf, data);
        },
        buf -> of(DATA.read(buf)),
        json -> of(DATA.read(json.getAsJsonObject())));

    private static HudRender of(SerializableData.Instance data) {
        return new HudRender(data.getBoolean("should_render"), data.getInt("bar_index"), data.get("sprite_location"));
    }
}
