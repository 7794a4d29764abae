// Stand-in for Calio's SerializableData: named fields read from JSON (with defaults) and sent through a PacketByteBuf.
package io.github.apace100.calio.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2540;

public class SerializableData {
    /** The namespace of the data file being read, for types that qualify bare names. */
    public static String CURRENT_NAMESPACE;

    private final Map<String, Field<?>> fields = new LinkedHashMap<>();

    public SerializableData add(String name, SerializableDataType<?> type) {
        fields.put(name, new Field<>(type, false, null));
        return this;
    }

    public <T> SerializableData add(String name, SerializableDataType<T> type, T defaultValue) {
        fields.put(name, new Field<>(type, true, defaultValue));
        return this;
    }

    public Set<String> getFieldNames() {
        return fields.keySet();
    }

    public Field<?> getField(String name) {
        return fields.get(name);
    }

    public Instance read(JsonObject json) {
        Instance instance = new Instance();
        fields.forEach((name, field) -> {
            JsonElement element = json.get(name);
            if (element != null && !element.isJsonNull()) {
                try {
                    instance.set(name, field.type.read(element));
                } catch (RuntimeException e) {
                    throw new JsonSyntaxException("Field \"" + name + "\": " + e.getMessage(), e);
                }
            } else if (field.hasDefault) {
                instance.set(name, field.defaultValue);
            } else {
                throw new JsonSyntaxException("JSON requires field: " + name);
            }
        });
        return instance;
    }

    /** Fields with a default carry a presence flag; the others are written as they are. */
    public void write(class_2540 buf, Instance instance) {
        fields.forEach((name, field) -> {
            Object value = instance.get(name);
            if (field.hasDefault) {
                buf.writeBoolean(value != null);
                if (value == null) return;
            }
            field.type.send(buf, value);
        });
    }

    public Instance read(class_2540 buf) {
        Instance instance = new Instance();
        fields.forEach((name, field) ->
            instance.set(name, !field.hasDefault || buf.readBoolean() ? field.type.receive(buf) : null));
        return instance;
    }

    public static class Field<T> {
        private final SerializableDataType<T> type;
        private final boolean hasDefault;
        private final T defaultValue;

        Field(SerializableDataType<T> type, boolean hasDefault, T defaultValue) {
            this.type = type;
            this.hasDefault = hasDefault;
            this.defaultValue = defaultValue;
        }

        public SerializableDataType<T> getDataType() {
            return type;
        }

        public boolean hasDefault() {
            return hasDefault;
        }

        /**
         * Ignores the instance and always returns the fixed default given to add; Calio also
         * supports defaults computed from the instance, which its getDefault evaluates.
         */
        public T getDefault(Instance data) {
            return defaultValue;
        }
    }

    public class Instance {
        private final Map<String, Object> values = new HashMap<>();

        public void set(String name, Object value) {
            values.put(name, value);
        }

        public boolean isPresent(String name) {
            return values.get(name) != null;
        }

        @SuppressWarnings("unchecked")
        public <T> T get(String name) {
            if (!fields.containsKey(name)) throw new IllegalArgumentException("No field named " + name);
            return (T) values.get(name);
        }

        public int getInt(String name) {
            return this.<Number>get(name).intValue();
        }

        public float getFloat(String name) {
            return this.<Number>get(name).floatValue();
        }

        public double getDouble(String name) {
            return this.<Number>get(name).doubleValue();
        }

        public boolean getBoolean(String name) {
            return this.<Boolean>get(name);
        }

        public String getString(String name) {
            return get(name);
        }
    }
}
