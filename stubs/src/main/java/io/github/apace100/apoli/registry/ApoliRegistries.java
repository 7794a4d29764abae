// Stand-in for Apoli's ApoliRegistries: the id-keyed registries of power, condition and action types.
package io.github.apace100.apoli.registry;

import com.mojang.serialization.Lifecycle;

import io.github.apace100.apoli.Apoli;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2694;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_5321;

import org.apache.commons.lang3.tuple.Triple;

public final class ApoliRegistries {

    public static final class_2378<PowerFactory<?>> POWER_FACTORY = create("power_factory");
    public static final class_2378<ConditionFactory<class_1297>> ENTITY_CONDITION = create("entity_condition");
    public static final class_2378<ConditionFactory<class_3545<class_1297, class_1297>>> BIENTITY_CONDITION = create("bientity_condition");
    public static final class_2378<ConditionFactory<class_2694>> BLOCK_CONDITION = create("block_condition");
    public static final class_2378<ConditionFactory<class_3545<class_1282, Float>>> DAMAGE_CONDITION = create("damage_condition");
    public static final class_2378<ActionFactory<class_1297>> ENTITY_ACTION = create("entity_action");
    public static final class_2378<ActionFactory<class_3545<class_1297, class_1297>>> BIENTITY_ACTION = create("bientity_action");
    public static final class_2378<ActionFactory<Triple<class_1937, class_2338, class_2350>>> BLOCK_ACTION = create("block_action");

    static {
        Apoli.init();
    }

    /**
     * Builds a bare registry that is not added to the game's root registry; Apoli builds and
     * registers its registries through Fabric's registry builder.
     */
    private static <T> class_2378<T> create(String name) {
        return new class_2370<>(new class_5321<>(new class_2960("root"), new class_2960("apoli", name)), Lifecycle.stable());
    }
}
