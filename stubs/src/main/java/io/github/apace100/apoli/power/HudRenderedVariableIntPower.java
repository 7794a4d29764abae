// Stand-in for Apoli's HudRenderedVariableIntPower: a VariableIntPower shown as a bar filled to its share of min..max.
package io.github.apace100.apoli.power;

import io.github.apace100.apoli.util.HudRender;

import net.minecraft.class_1309;

public class HudRenderedVariableIntPower extends VariableIntPower {
    public HudRenderedVariableIntPower(PowerType<?> type, class_1309 entity, HudRender hudRender, int startValue, int min, int max) {
        super(type, entity, startValue, min, max);
    }

    public float getFill() {
        return max == min ? 1F : (getValue() - min) / (float) (max - min);
    }
}
