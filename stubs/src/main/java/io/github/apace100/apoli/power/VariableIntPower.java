// Stand-in for Apoli's VariableIntPower: an int value kept between a minimum and a maximum.
package io.github.apace100.apoli.power;

import net.minecraft.class_1309;
import net.minecraft.class_2497;
import net.minecraft.class_2514;
import net.minecraft.class_2520;

public class VariableIntPower extends Power {
    protected final int min;
    protected final int max;
    protected int currentValue;

    public VariableIntPower(PowerType<?> type, class_1309 entity, int startValue, int min, int max) {
        super(type, entity);
        this.min = min;
        this.max = max;
        this.currentValue = startValue;
    }

    public int getValue() {
        return currentValue;
    }

    public int setValue(int value) {
        return currentValue = Math.max(min, Math.min(max, value));
    }

    @Override
    public class_2520 toTag() {
        return class_2497.method_23247(currentValue);
    }

    @Override
    public void fromTag(class_2520 tag) {
        // A tag that is not a number is ignored here and the value is kept, where Apoli casts the
        // tag to an int tag and would throw.
        if (tag instanceof class_2514 number) currentValue = number.method_10701();
    }
}
