// Stand-in for Apoli's ApoliDataTypes: conditions and actions read from JSON through the registries by their "type" id.
package io.github.apace100.apoli.data;

import com.google.common.collect.HashBiMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.apoli.util.Comparison;
import io.github.apace100.apoli.util.HudRender;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.function.Supplier;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2694;
import net.minecraft.class_2960;
import net.minecraft.class_3545;

import org.apache.commons.lang3.tuple.Triple;

public final class ApoliDataTypes {

    public static final SerializableDataType<ConditionFactory<class_1297>.Instance> ENTITY_CONDITION =
        condition(() -> ApoliRegistries.ENTITY_CONDITION);
    public static final SerializableDataType<ConditionFactory<class_3545<class_1297, class_1297>>.Instance> BIENTITY_CONDITION =
        condition(() -> ApoliRegistries.BIENTITY_CONDITION);
    public static final SerializableDataType<ConditionFactory<class_2694>.Instance> BLOCK_CONDITION =
        condition(() -> ApoliRegistries.BLOCK_CONDITION);
    public static final SerializableDataType<ConditionFactory<class_3545<class_1282, Float>>.Instance> DAMAGE_CONDITION =
        condition(() -> ApoliRegistries.DAMAGE_CONDITION);

    public static final SerializableDataType<ActionFactory<class_1297>.Instance> ENTITY_ACTION =
        action(() -> ApoliRegistries.ENTITY_ACTION);
    public static final SerializableDataType<ActionFactory<class_3545<class_1297, class_1297>>.Instance> BIENTITY_ACTION =
        action(() -> ApoliRegistries.BIENTITY_ACTION);
    public static final SerializableDataType<ActionFactory<Triple<class_1937, class_2338, class_2350>>.Instance> BLOCK_ACTION =
        action(() -> ApoliRegistries.BLOCK_ACTION);

    public static final SerializableDataType<Comparison> COMPARISON;
    static {
        HashBiMap<String, Comparison> symbols = HashBiMap.create();
        for (Comparison comparison : Comparison.values()) symbols.put(comparison.getSymbol(), comparison);
        COMPARISON = SerializableDataType.mapped(Comparison.class, symbols);
    }

    public static final SerializableDataType<HudRender> HUD_RENDER = HudRender.DATA_TYPE;

    @SuppressWarnings("unchecked")
    private static <T> SerializableDataType<ConditionFactory<T>.Instance> condition(Supplier<class_2378<ConditionFactory<T>>> registry) {
        return new SerializableDataType<>((Class<ConditionFactory<T>.Instance>) (Class<?>) ConditionFactory.Instance.class,
            (buf, condition) -> condition.write(buf),
            buf -> factory(registry.get(), buf.method_10810()).read(buf),
            json -> factory(registry.get(), typeOf(json)).read(json.getAsJsonObject()));
    }

    @SuppressWarnings("unchecked")
    private static <T> SerializableDataType<ActionFactory<T>.Instance> action(Supplier<class_2378<ActionFactory<T>>> registry) {
        return new SerializableDataType<>((Class<ActionFactory<T>.Instance>) (Class<?>) ActionFactory.Instance.class,
            (buf, action) -> action.write(buf),
            buf -> factory(registry.get(), buf.method_10810()).read(buf),
            json -> factory(registry.get(), typeOf(json)).read(json.getAsJsonObject()));
    }

    private static class_2960 typeOf(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) {
            throw new JsonSyntaxException("Expected an object with a \"type\", found " + json);
        }
        JsonObject object = json.getAsJsonObject();
        class_2960 id = class_2960.method_12829(object.get("type").getAsString());
        if (id == null) throw new JsonSyntaxException("Not a valid type id: " + object.get("type"));
        return id;
    }

    private static <F> F factory(class_2378<F> registry, class_2960 id) {
        // An id missing from the registry fails at once in this stub, while Apoli first retries
        // the id under an aliased namespace, so "origins" ids can reach "apoli" entries.
        if (!registry.method_10250(id)) throw new JsonSyntaxException("Unknown type " + id);
        return registry.method_10223(id);
    }
}
