// Stand-in for Apoli's ConditionFactory: a condition type, read from JSON (with "inverted") into testable instances.
package io.github.apace100.apoli.power.factory.condition;

import com.google.gson.JsonObject;

import io.github.apace100.apoli.power.factory.Factory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public class ConditionFactory<T> extends Factory {
    private final BiFunction<SerializableData.Instance, T, Boolean> condition;

    public ConditionFactory(class_2960 id, SerializableData data, BiFunction<SerializableData.Instance, T, Boolean> condition) {
        super(id, data.add("inverted", SerializableDataTypes.BOOLEAN, false));
        this.condition = condition;
    }

    public Instance read(JsonObject json) {
        return new Instance(data.read(json));
    }

    public Instance read(class_2540 buf) {
        return new Instance(data.read(buf));
    }

    public class Instance implements Predicate<T> {
        private final SerializableData.Instance dataInstance;

        Instance(SerializableData.Instance dataInstance) {
            this.dataInstance = dataInstance;
        }

        @Override
        public boolean test(T t) {
            return dataInstance.getBoolean("inverted") != condition.apply(dataInstance, t);
        }

        public void write(class_2540 buf) {
            ConditionFactory.this.write(buf, dataInstance);
        }
    }
}
