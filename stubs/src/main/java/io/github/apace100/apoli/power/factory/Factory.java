// Stand-in for Apoli's Factory: what power, condition and action factories share: an id and the data read from JSON.
package io.github.apace100.apoli.power.factory;

import io.github.apace100.calio.data.SerializableData;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public abstract class Factory {
    protected final class_2960 id;
    protected final SerializableData data;

    protected Factory(class_2960 id, SerializableData data) {
        this.id = id;
        this.data = data;
    }

    public class_2960 getSerializerId() {
        return id;
    }

    public SerializableData getSerializableData() {
        return data;
    }

    /** Writes an instance as this factory's id, then its data. */
    protected void write(class_2540 buf, SerializableData.Instance instance) {
        buf.method_10812(id);
        data.write(buf, instance);
    }
}
