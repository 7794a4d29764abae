// Stand-in for Apoli's ActionFactory: an action type, read from JSON into runnable instances.
package io.github.apace100.apoli.power.factory.action;

import com.google.gson.JsonObject;

import io.github.apace100.apoli.power.factory.Factory;
import io.github.apace100.calio.data.SerializableData;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public class ActionFactory<T> extends Factory {
    private final BiConsumer<SerializableData.Instance, T> effect;

    public ActionFactory(class_2960 id, SerializableData data, BiConsumer<SerializableData.Instance, T> effect) {
        super(id, data);
        this.effect = effect;
    }

    public Instance read(JsonObject json) {
        return new Instance(data.read(json));
    }

    public Instance read(class_2540 buf) {
        return new Instance(data.read(buf));
    }

    public class Instance implements Consumer<T> {
        private final SerializableData.Instance dataInstance;

        Instance(SerializableData.Instance dataInstance) {
            this.dataInstance = dataInstance;
        }

        @Override
        public void accept(T t) {
            effect.accept(dataInstance, t);
        }

        public void write(class_2540 buf) {
            ActionFactory.this.write(buf, dataInstance);
        }
    }
}
