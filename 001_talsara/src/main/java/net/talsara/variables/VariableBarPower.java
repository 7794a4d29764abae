package net.talsara.variables;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.HudRenderedVariableIntPower;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.util.HudRender;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import net.minecraft.class_1309;
import net.minecraft.class_2520;
import net.talsara.TooManyAttributes;

/**
 * A HUD bar bound to a named variable. It is a {@link io.github.apace100.apoli.power.HudRenderedVariableIntPower}, so Apoli draws it; this power only
 * chooses which variable the bar shows. On the server the bar reads the variable's value when it is a number (clamped to the int range), keeps its
 * current value otherwise, and writes changes made to the bar back through {@link VariableStore}.
 */
public class VariableBarPower extends HudRenderedVariableIntPower {
    private final String variable;

    public VariableBarPower(PowerType<?> type, class_1309 entity, HudRender hudRender, int min, int max, String variable) {
        super(type, entity, hudRender, min, min, max); // currentValue starts at min.
        this.variable = variable;
    }

    public static PowerFactory<VariableBarPower> createFactory() {
        return new PowerFactory<>(TooManyAttributes.id("variable_bar"), new SerializableData()
            .add("variable", SerializableDataTypes.STRING)
            .add("min", SerializableDataTypes.INT)
            .add("max", SerializableDataTypes.INT)
            .add("hud_render", ApoliDataTypes.HUD_RENDER),
            data -> (type, entity) -> new VariableBarPower(type, entity,
                data.get("hud_render"), data.getInt("min"), data.getInt("max"), data.getString("variable")));
    }

    public String variable() {
        return variable;
    }

    public int getValue() {
        // On the client only the cached currentValue is returned. The store is read and written on
        // the server only.
        if (!this.entity.method_37908().method_8608()) { // server only
            try {
                VariablesPower power = VariableStore.find(this.entity, this.variable);
                // Narrowing examples: 3e9 becomes 2147483647, 2.9 becomes 2, and NaN becomes 0.
                if (power != null && power.get(this.variable) instanceof Number number) {
                    // Clamp to the int range before narrowing.
                    this.currentValue = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, number.doubleValue()));
                } // else: keep the current value (unset, or a non-number).
            } catch (ScriptException e) {
                // A failed lookup is warned once, and the bar keeps its previous value.
                Script.warnOnce("variable_bar: " + e.getMessage());
            }
        }
        return this.currentValue;
    }

    public int setValue(int value) {
        // The cache is updated first, so getValue on the client reflects the change even though
        // only the server writes the store.
        this.currentValue = value;
        if (!this.entity.method_37908().method_8608()) VariableStore.writeFromBar(this.entity, this.variable, value);
        return value;
    }

    @Override
    public float getFill() { // keep the fill within [0, 1]
        // currentValue comes from the variable without clamping to [min, max]. For example, a
        // value of 150 with a max of 100 would otherwise give a fill above 1.
        return Math.max(0F, Math.min(1F, super.getFill()));
    }

    @Override
    public class_2520 toTag() { // re-read the variable into the cached currentValue, then let the parent persist it.
        this.getValue();
        return super.toTag();
    }
}
