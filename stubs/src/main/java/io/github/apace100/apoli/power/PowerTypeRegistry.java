// Stand-in for Apoli's PowerTypeRegistry: power types by id, loaded from data/<ns>/powers/**/*.json.
package io.github.apace100.apoli.power;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;

import java.io.Reader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7654;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PowerTypeRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("apoli");
    private static final class_7654 FILES = class_7654.method_45114("powers");
    private static final Map<class_2960, PowerType<?>> TYPES = new LinkedHashMap<>();

    public static PowerType<?> get(class_2960 id) {
        PowerType<?> type = TYPES.get(id);
        if (type == null) throw new IllegalArgumentException("Unknown power type " + id);
        return type;
    }

    public static boolean contains(class_2960 id) {
        return TYPES.containsKey(id);
    }

    public static Collection<PowerType<?>> values() {
        return TYPES.values();
    }

    public static Stream<class_2960> identifiers() {
        return TYPES.keySet().stream();
    }

    /** Replaces every power type with those in the resources; the last pack defining an id wins. */
    public static void load(class_3300 resources) {
        TYPES.clear();
        for (Map.Entry<class_2960, List<class_3298>> entry : FILES.method_45116(resources).entrySet()) {
            class_2960 id = FILES.method_45115(entry.getKey());
            List<class_3298> files = entry.getValue();
            // Only the file from the last pack that defines the id is read; Apoli's loader also
            // weighs a loading_priority field in each file, which this stub neither reads nor
            // applies.
            try (Reader reader = files.get(files.size() - 1).method_43039()) {
                TYPES.put(id, read(id, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception e) {
                LOGGER.error("Couldn't load power {}: {}", id, e.getMessage());
            }
        }
        LOGGER.info("Loaded {} power type(s)", TYPES.size());
    }

    public static PowerType<?> read(class_2960 id, JsonObject json) {
        class_2960 type = class_2960.method_12829(json.get("type").getAsString());
        if (type == null || !ApoliRegistries.POWER_FACTORY.method_10250(type)) {
            throw new JsonSyntaxException("Unknown power factory " + json.get("type"));
        }
        SerializableData.CURRENT_NAMESPACE = id.method_12836();
        try {
            return create(id, ApoliRegistries.POWER_FACTORY.method_10223(type), json);
        } finally {
            SerializableData.CURRENT_NAMESPACE = null;
        }
    }

    private static <P extends Power> PowerType<P> create(class_2960 id, PowerFactory<P> factory, JsonObject json) {
        return new PowerType<>(id, factory.read(json), json.has("hidden") && json.get("hidden").getAsBoolean());
    }
}
