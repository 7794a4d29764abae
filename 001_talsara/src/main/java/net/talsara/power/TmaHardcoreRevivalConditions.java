package net.talsara.power;

import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2378;
import net.talsara.TooManyAttributes;
import net.talsara.compat.hcr.HcrCompat;

/**
 * Entity conditions against Hardcore Revival's downed state:
 * <ul>
 *   <li>{@code too-many-attributes:is_downed} — true for a downed player.</li>
 * </ul>
 * Without Hardcore Revival the condition is simply false.
 */
public final class TmaHardcoreRevivalConditions {

    private TmaHardcoreRevivalConditions() {}

    public static void register() {
        register(new ConditionFactory<>(TooManyAttributes.id("is_downed"), new SerializableData(),
                (data, entity) -> entity instanceof class_1657 player
                        && HcrCompat.isLoaded() && HcrCompat.isDowned(player)));
    }

    private static void register(ConditionFactory<class_1297> factory) {
        class_2378.method_10230(ApoliRegistries.ENTITY_CONDITION, factory.getSerializerId(), factory);
    }
}
