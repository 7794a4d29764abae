// Stand-in for Calio's SerializableDataTypes: the value types the mod's data fields use.
package io.github.apace100.calio.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_274;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3445;
import net.minecraft.class_7923;

public final class SerializableDataTypes {

    public static final SerializableDataType<Integer> INT = new SerializableDataType<>(Integer.class,
        class_2540::writeInt, class_2540::readInt, JsonElement::getAsInt);

    public static final SerializableDataType<Float> FLOAT = new SerializableDataType<>(Float.class,
        class_2540::writeFloat, class_2540::readFloat, JsonElement::getAsFloat);

    public static final SerializableDataType<Double> DOUBLE = new SerializableDataType<>(Double.class,
        class_2540::writeDouble, class_2540::readDouble, JsonElement::getAsDouble);

    public static final SerializableDataType<Boolean> BOOLEAN = new SerializableDataType<>(Boolean.class,
        class_2540::writeBoolean, class_2540::readBoolean, JsonElement::getAsBoolean);

    public static final SerializableDataType<String> STRING = new SerializableDataType<>(String.class,
        class_2540::method_10814, class_2540::method_19772, JsonElement::getAsString);

    public static final SerializableDataType<List<String>> STRINGS = SerializableDataType.list(STRING);

    public static final SerializableDataType<class_2960> IDENTIFIER = new SerializableDataType<>(class_2960.class,
        class_2540::method_10812, class_2540::method_10810, json -> id(json.getAsString()));

    public static final SerializableDataType<List<class_2960>> IDENTIFIERS = SerializableDataType.list(IDENTIFIER);

    /** By the lower-case name data uses ("up", "south"). */
    public static final SerializableDataType<class_2350> DIRECTION = SerializableDataType.mapped(class_2350.class,
        com.google.common.collect.HashBiMap.create(java.util.Arrays.stream(class_2350.values())
            .collect(Collectors.toMap(Object::toString, d -> d))));

    public static final SerializableDataType<class_1792> ITEM = registry(class_1792.class, class_7923.field_41178);

    public static final SerializableDataType<class_1299<?>> ENTITY_TYPE = registry(class_1299.class, class_7923.field_41177);

    public static final SerializableDataType<class_3414> SOUND_EVENT = registry(class_3414.class, class_7923.field_41172);

    public static final SerializableDataType<class_1291> STATUS_EFFECT = registry(class_1291.class, class_7923.field_41174);

    public static final SerializableDataType<List<class_1291>> STATUS_EFFECTS = SerializableDataType.list(STATUS_EFFECT);

    /** A block state as "id" or "id[property=value,...]". */
    public static final SerializableDataType<class_2680> BLOCK_STATE = SerializableDataType.wrap(class_2680.class, STRING,
        state -> state.method_26204().id() + (state.getProperties().isEmpty() ? "" : state.getProperties().entrySet().stream()
            .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"))),
        SerializableDataTypes::blockState);

    /** A stat by criterion name ("minecraft.custom:minecraft.jump") or as {"type": ..., "id": ...}. */
    public static final SerializableDataType<class_3445> STAT = new SerializableDataType<>(class_3445.class,
        (buf, stat) -> buf.method_10814(stat.getName()),
        buf -> stat(buf.method_19772()),
        json -> stat(json.isJsonObject()
            ? dotted(json.getAsJsonObject().get("type")) + ":" + dotted(json.getAsJsonObject().get("id"))
            : json.getAsString()));

    /** A compound tag, written as a JSON object (or a string holding one). */
    public static final SerializableDataType<class_2487> NBT = new SerializableDataType<>(class_2487.class,
        class_2540::method_10794, class_2540::method_10798,
        json -> (class_2487) tag(json.isJsonPrimitive() ? JsonParser.parseString(json.getAsString()) : json));

    /** Plain text: a string, or an object with a "text" string. */
    public static final SerializableDataType<class_2561> TEXT = new SerializableDataType<>(class_2561.class,
        (buf, text) -> buf.method_10814(text.getString()),
        buf -> class_2561.method_43470(buf.method_19772()),
        json -> class_2561.method_43470(json.isJsonObject() ? json.getAsJsonObject().get("text").getAsString() : json.getAsString()));

    public static final SerializableDataType<class_243> VECTOR = new SerializableDataType<>(class_243.class,
        (buf, vec) -> {
            buf.writeDouble(vec.field_1352);
            buf.writeDouble(vec.field_1351);
            buf.writeDouble(vec.field_1350);
        },
        buf -> new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()),
        json -> {
            JsonObject object = json.getAsJsonObject();
            return new class_243(coordinate(object, "x"), coordinate(object, "y"), coordinate(object, "z"));
        });

    private static double coordinate(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsDouble() : 0.0D;
    }

    /**
     * Parses the text as written and never consults SerializableData.CURRENT_NAMESPACE; Calio's
     * identifier type also accepts a "*" namespace and replaces it with the namespace of the file
     * being read.
     */
    private static class_2960 id(String text) {
        class_2960 id = class_2960.method_12829(text);
        if (id == null) throw new JsonSyntaxException("Not a valid id: " + text);
        return id;
    }

    @SuppressWarnings("unchecked")
    private static <T> SerializableDataType<T> registry(Class<?> type, class_2378<T> registry) {
        return new SerializableDataType<>((Class<T>) type,
            (buf, value) -> buf.method_10812(registry.method_10221(value)),
            buf -> registry.method_10223(buf.method_10810()),
            json -> {
                class_2960 id = id(json.getAsString());
                if (!registry.method_10250(id)) throw new JsonSyntaxException("Unknown " + type.getSimpleName() + " " + id);
                return registry.method_10223(id);
            });
    }

    private static class_2680 blockState(String text) {
        int bracket = text.indexOf('[');
        class_2248 block = class_2248.byId(id(bracket < 0 ? text : text.substring(0, bracket)));
        if (block == null) throw new JsonSyntaxException("Unknown block " + text);
        Map<String, String> properties = new HashMap<>();
        // Properties are read only when the text ends in "]" with something between the brackets,
        // so "minecraft:stone[" and "minecraft:stone[]" both give stone with no properties; Calio
        // reads block states with Minecraft's block argument parser, which rejects the unclosed
        // form.
        if (bracket >= 0 && text.endsWith("]") && text.length() > bracket + 2) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=", 2);
                if (parts.length != 2) throw new JsonSyntaxException("Bad block property " + pair + " in " + text);
                properties.put(parts[0].trim(), parts[1].trim());
            }
        }
        return block.getState(properties);
    }

    private static String dotted(JsonElement id) {
        return id(id.getAsString()).toString().replace(':', '.');
    }

    private static class_3445 stat(String name) {
        if (class_274.method_1224(name).orElse(null) instanceof class_3445<?> stat) return stat;
        throw new JsonSyntaxException("Unknown stat " + name);
    }

    private static class_2520 tag(JsonElement json) {
        if (json.isJsonObject()) {
            class_2487 compound = new class_2487();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                compound.method_10566(entry.getKey(), tag(entry.getValue()));
            }
            return compound;
        }
        if (json.isJsonArray()) {
            class_2499 list = new class_2499();
            for (JsonElement element : json.getAsJsonArray()) list.add(tag(element));
            return list;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return class_2481.method_23234(primitive.getAsBoolean());
        if (primitive.isString()) return class_2519.method_23256(primitive.getAsString());
        // Whole numbers within int range become int tags and all others become double tags, so 3.0
        // gives int 3, while 2.5 and 3000000000 give doubles, and no byte, short, long or float
        // tag arises; Calio reads NBT strings with Minecraft's SNBT parser, where a suffix such as
        // 1b picks the tag type.
        double number = primitive.getAsDouble();
        return number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE
            ? class_2497.method_23247((int) number) : class_2489.method_23241(number);
    }
}
