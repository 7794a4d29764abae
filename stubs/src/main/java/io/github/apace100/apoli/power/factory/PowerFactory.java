// Stand-in for Apoli's PowerFactory: a power type's data and constructor; its instances build powers for entities.
package io.github.apace100.apoli.power.factory;

import com.google.gson.JsonObject;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.calio.data.SerializableData;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public class PowerFactory<P extends Power> extends Factory {
    private final Function<SerializableData.Instance, BiFunction<PowerType<P>, class_1309, P>> constructor;
    private boolean hasCondition;

    public PowerFactory(class_2960 id, SerializableData data,
                        Function<SerializableData.Instance, BiFunction<PowerType<P>, class_1309, P>> constructor) {
        super(id, data);
        this.constructor = constructor;
    }

    /** Adds the optional entity "condition" that decides when the power is active. Raw, so a diamond call can chain it. */
    @SuppressWarnings("rawtypes")
    public PowerFactory allowCondition() {
        if (!hasCondition) {
            hasCondition = true;
            data.add("condition", ApoliDataTypes.ENTITY_CONDITION, null);
        }
        return this;
    }

    public Instance read(JsonObject json) {
        return new Instance(data.read(json));
    }

    public Instance read(class_2540 buf) {
        return new Instance(data.read(buf));
    }

    public class Instance implements BiFunction<PowerType<P>, class_1309, P> {
        private final SerializableData.Instance dataInstance;

        Instance(SerializableData.Instance dataInstance) {
            this.dataInstance = dataInstance;
        }

        @Override
        public P apply(PowerType<P> type, class_1309 entity) {
            P power = constructor.apply(dataInstance).apply(type, entity);
            if (hasCondition && dataInstance.isPresent("condition")) {
                power.addCondition(dataInstance.<Predicate<class_1297>>get("condition"));
            }
            return power;
        }

        public PowerFactory<P> getFactory() {
            return PowerFactory.this;
        }

        public SerializableData.Instance getDataInstance() {
            return dataInstance;
        }

        public void write(class_2540 buf) {
            PowerFactory.this.write(buf, dataInstance);
        }
    }
}
