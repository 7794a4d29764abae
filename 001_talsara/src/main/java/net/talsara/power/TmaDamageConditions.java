/*
 * Registers the damage_source_nbt damage condition, which passes when one top-level NBT entry of
 * the damage source's entity has the configured string form.
 */
package net.talsara.power;

import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;

/** Custom damage conditions. */
public final class TmaDamageConditions {
    private TmaDamageConditions() {}

    public static void register() {
        // True when the damage source's direct entity carries the given NBT key with the given value.
        register(new ConditionFactory<>(
                TooManyAttributes.id("damage_source_nbt"),
                new SerializableData()
                        .add("key", SerializableDataTypes.STRING)
                        .add("value", SerializableDataTypes.STRING),
                (data, damage) -> {
                    class_1282 source = damage.method_15442();
                    class_1297 sourceEntity = source.method_5526();
                    // Damage whose source yields no entity never matches.
                    if (sourceEntity == null) return false;
                    // The entity is written into a fresh empty compound each time the condition is
                    // tested.
                    class_2487 tag = sourceEntity.method_5647(new class_2487());
                    class_2520 value = tag.method_10580(data.getString("key"));
                    // A missing key gives false; otherwise the entry's method_10714 string must
                    // equal value exactly, including case.
                    return value != null && value.method_10714().equals(data.getString("value"));
                }));
    }

    /**
     * Adds a condition factory to Apoli's damage-condition registry under its serializer id, so
     * power JSON can use it.
     */
    private static void register(ConditionFactory<class_3545<class_1282, Float>> factory) {
        class_2378.method_10230(ApoliRegistries.DAMAGE_CONDITION, factory.getSerializerId(), factory);
    }
}
