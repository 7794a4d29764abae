// Stand-in for Apoli's ModifierUtil: applies modifiers to a value.
package io.github.apace100.apoli.util.modifier;

import java.util.List;

import net.minecraft.class_1297;

public final class ModifierUtil {

    /**
     * Ignores the entity argument, unlike Apoli, whose modifiers can take amounts from the entity.
     */
    public static double applyModifiers(class_1297 entity, List<Modifier> modifiers, double base) {
        double value = base;
        for (Modifier modifier : modifiers) {
            if (modifier.operation() == Modifier.Operation.ADDITION) value += modifier.amount();
        }
        double total = value;
        for (Modifier modifier : modifiers) {
            if (modifier.operation() == Modifier.Operation.MULTIPLY_BASE) total += value * modifier.amount();
        }
        for (Modifier modifier : modifiers) {
            if (modifier.operation() == Modifier.Operation.MULTIPLY_TOTAL) total *= 1 + modifier.amount();
        }
        return total;
    }
}
