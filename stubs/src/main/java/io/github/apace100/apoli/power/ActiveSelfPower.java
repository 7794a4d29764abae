// Stand-in for Apoli's ActiveSelfPower (origins:active_self): runs an entity action on its key, then cools down.
package io.github.apace100.apoli.power;

import com.google.gson.JsonObject;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.util.HudRender;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;

public class ActiveSelfPower extends CooldownPower implements Active {
    /** A key id, or {"key": id, "continuous": bool}. */
    private static final SerializableDataType<Key> KEY = new SerializableDataType<>(Key.class,
        (buf, key) -> {
            buf.method_10814(key.key);
            buf.writeBoolean(key.continuous);
        },
        buf -> key(buf.method_19772(), buf.readBoolean()),
        json -> {
            if (!json.isJsonObject()) return key(json.getAsString(), false);
            JsonObject object = json.getAsJsonObject();
            return key(object.get("key").getAsString(), object.has("continuous") && object.get("continuous").getAsBoolean());
        });

    private final Consumer<class_1297> action;
    private final Key key;

    public ActiveSelfPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
        super(type, entity, data.getInt("cooldown"), data.get("hud_render"));
        this.action = data.get("entity_action");
        this.key = data.get("key");
    }

    private static Key key(String name, boolean continuous) {
        Key key = new Key();
        key.key = name;
        key.continuous = continuous;
        return key;
    }

    public static PowerFactory<ActiveSelfPower> createFactory() {
        return new PowerFactory<>(new class_2960("origins", "active_self"), new SerializableData()
            .add("entity_action", ApoliDataTypes.ENTITY_ACTION)
            .add("cooldown", io.github.apace100.calio.data.SerializableDataTypes.INT, 1)
            .add("hud_render", ApoliDataTypes.HUD_RENDER, HudRender.DONT_RENDER)
            .add("key", KEY, new Key()),
            data -> (type, entity) -> new ActiveSelfPower(type, entity, data)).allowCondition();
    }

    @Override
    public void onUse() {
        if (canUse()) {
            action.accept(entity);
            use();
        }
    }

    @Override
    public Key getKey() {
        return key;
    }
}
