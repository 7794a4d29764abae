// Stand-in for Apoli's ModifySlipperinessPower (origins:modify_slipperiness): modifiers for the slipperiness of matching blocks.
package io.github.apace100.apoli.power;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.util.modifier.Modifier;
import io.github.apace100.calio.data.SerializableData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2694;
import net.minecraft.class_2960;

public class ModifySlipperinessPower extends Power {
    private final Predicate<class_2694> blockCondition;
    private final List<Modifier> modifiers = new ArrayList<>();

    public ModifySlipperinessPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
        super(type, entity);
        this.blockCondition = data.get("block_condition");
        if (data.isPresent("modifier")) modifiers.add(data.get("modifier"));
        if (data.isPresent("modifiers")) modifiers.addAll(data.get("modifiers"));
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public boolean doesApply(class_1937 world, class_2338 pos) {
        return blockCondition == null || blockCondition.test(new class_2694(world, pos, true));
    }

    public static PowerFactory<ModifySlipperinessPower> createFactory() {
        return new PowerFactory<>(new class_2960("origins", "modify_slipperiness"), new SerializableData()
            .add("block_condition", ApoliDataTypes.BLOCK_CONDITION, null)
            .add("modifier", Modifier.DATA_TYPE, null)
            .add("modifiers", Modifier.LIST_TYPE, null),
            data -> (type, entity) -> new ModifySlipperinessPower(type, entity, data)).allowCondition();
    }
}
