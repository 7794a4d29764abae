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
import net.talsara.OriginsPowerfulPowers;

/**
 * A HUD bar showing a numeric variable declared by one of the entity's variables powers.
 * Setting the bar's value writes it back into that variable.
 */
public class VariableBarPower extends HudRenderedVariableIntPower {

	// the name of the variable the bar shows
	private final String variable;

	public VariableBarPower(PowerType<?> type, class_1309 entity, HudRender render,
							int min, int max, String variable) {
		// starts at min; getValue() reads the variable
		super(type, entity, render, min, min, max);
		this.variable = variable;
	}

	public static PowerFactory<VariableBarPower> createFactory() {
		return new PowerFactory<>(OriginsPowerfulPowers.id("variable_bar"),
			new SerializableData()
				.add("variable", SerializableDataTypes.STRING)
				.add("min", SerializableDataTypes.INT)
				.add("max", SerializableDataTypes.INT)
				.add("hud_render", ApoliDataTypes.HUD_RENDER),
			data -> (type, entity) -> new VariableBarPower(type, entity,
				data.get("hud_render"), data.getInt("min"), data.getInt("max"),
				data.getString("variable")));
	}

	public String variable() {
		return variable;
	}

	@Override
	public int getValue() {
		// on the server the value is read from the variable every time; the client keeps
		// the synced value
		if (!entity.method_37908().method_8608()) {
			try {
				VariablesPower owner = VariableStore.find(entity, variable);
				// When the variable is undeclared or not numeric, currentValue keeps its last
				// value.
				if (owner != null && owner.get(variable) instanceof Number number) {
					// The value is clamped to the int range before the cast: 3000000000L gives
					// 2147483647. A fraction is truncated toward zero, so 2.7 gives 2.
					currentValue = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, number.doubleValue()));
				}
			} catch (ScriptException e) {
				Script.warnOnce("variable_bar: " + e.getMessage());
			}
		}
		return currentValue;
	}

	@Override
	public int setValue(int value) {
		// currentValue is set on both sides. On the client, it is the only place the value is
		// kept.
		currentValue = value;
		if (!entity.method_37908().method_8608()) {
			// keep the new value in the variable the bar shows
			VariableStore.writeFromBar(entity, variable, value);
		}
		return value;
	}

	@Override
	public float getFill() {
		// the variable may hold a value outside the bar's range, so the fill is kept in 0..1
		return Math.max(0.0f, Math.min(1.0f, super.getFill()));
	}

	@Override
	public class_2520 toTag() {
		// make sure the saved value is the variable's current one
		getValue();
		return super.toTag();
	}
}
