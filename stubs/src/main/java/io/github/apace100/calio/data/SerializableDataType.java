// Stand-in for Calio's SerializableDataType: one value type, read from JSON and sent/received through a PacketByteBuf.
package io.github.apace100.calio.data;

import com.google.common.collect.BiMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_2540;

public class SerializableDataType<T> {
    private final BiConsumer<class_2540, T> send;
    private final Function<class_2540, T> receive;
    private final Function<JsonElement, T> read;

    /**
     * The class argument is not stored, so nothing here can return it; Calio's type keeps it and
     * returns it from getDataClass.
     */
    public SerializableDataType(Class<T> dataClass, BiConsumer<class_2540, T> send, Function<class_2540, T> receive,
                                Function<JsonElement, T> read) {
        this.send = send;
        this.receive = receive;
        this.read = read;
    }

    /** Takes any value, so callers holding it under a wider type (a Predicate, say) can send it. */
    @SuppressWarnings("unchecked")
    public void send(class_2540 buf, Object value) {
        send.accept(buf, (T) value);
    }

    public T receive(class_2540 buf) {
        return receive.apply(buf);
    }

    public T read(JsonElement json) {
        return read.apply(json);
    }

    /** A JSON array (or one bare element) of the given type. */
    @SuppressWarnings("unchecked")
    public static <T> SerializableDataType<List<T>> list(SerializableDataType<T> type) {
        return new SerializableDataType<>((Class<List<T>>) (Class<?>) List.class,
            (buf, list) -> {
                buf.method_10804(list.size());
                for (T element : list) type.send(buf, element);
            },
            buf -> {
                int size = buf.method_10816();
                List<T> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(type.receive(buf));
                return list;
            },
            json -> {
                List<T> list = new ArrayList<>();
                if (json.isJsonArray()) {
                    for (JsonElement element : json.getAsJsonArray()) list.add(type.read(element));
                } else {
                    list.add(type.read(json));
                }
                return list;
            });
    }

    /** An enum constant, named case-insensitively in JSON. */
    public static <T extends Enum<T>> SerializableDataType<T> enumValue(Class<T> type) {
        T[] constants = type.getEnumConstants();
        return new SerializableDataType<>(type,
            (buf, value) -> buf.method_10804(value.ordinal()),
            buf -> constants[buf.method_10816()],
            json -> {
                String name = json.getAsString();
                for (T constant : constants) {
                    if (constant.name().equalsIgnoreCase(name) || constant.toString().equalsIgnoreCase(name)) return constant;
                }
                throw new JsonSyntaxException("Expected one of " + List.of(constants).toString().toLowerCase(Locale.ROOT)
                    + ", found " + name);
            });
    }

    /** A value named by one of the map's keys. */
    public static <T> SerializableDataType<T> mapped(Class<T> type, BiMap<String, T> map) {
        return new SerializableDataType<>(type,
            (buf, value) -> buf.method_10814(map.inverse().get(value)),
            buf -> map.get(buf.method_19772()),
            json -> {
                String name = json.getAsString();
                if (!map.containsKey(name)) throw new JsonSyntaxException("Expected one of " + map.keySet() + ", found " + name);
                return map.get(name);
            });
    }

    /** A value stored as another type's value. */
    public static <T, U> SerializableDataType<T> wrap(Class<T> type, SerializableDataType<U> base, Function<T, U> toBase,
                                                      Function<U, T> fromBase) {
        return new SerializableDataType<>(type,
            (buf, value) -> base.send(buf, toBase.apply(value)),
            buf -> fromBase.apply(base.receive(buf)),
            json -> fromBase.apply(base.read(json)));
    }
}
