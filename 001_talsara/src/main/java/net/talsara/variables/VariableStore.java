package net.talsara.variables;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.Power;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

/**
 * Finds the variables and list powers declaring a name on an entity.
 *
 * <p>An entity may hold several such powers, but a name may be declared by only one of
 * them; a name declared twice is reported as an error.
 */
public final class VariableStore {

	private VariableStore() {
	}

	/**
	 * The variables power declaring the variable, or null when none does; throws when two
	 * powers of the entity declare it.
	 */
	public static VariablesPower find(class_1297 entity, String variable) {
		// Entities that aren't class_1309 have no variables here.
		if (!(entity instanceof class_1309)) {
			return null;
		}
		PowerHolderComponent component = PowerHolderComponent.KEY.maybeGet(entity).orElse(null);
		if (component == null) {
			return null;
		}
		VariablesPower match = null;
		for (VariablesPower power : component.getPowers(VariablesPower.class, true)) {
			if (power.declares(variable)) {
				// Sorting the two identifiers makes the message the same whichever order the
				// powers come in, so warnOnce can collapse repeats.
				if (match != null) {
					String first = match.getType().getIdentifier().toString();
					String second = power.getType().getIdentifier().toString();
					// This throws at the second match, so a third declaring power is never named.
					throw new ScriptException("variable " + variable + " is declared by both " + (
						first.compareTo(second) < 0 ? first + " and " + second : second + " and " + first) +
						"; a name must be unique across the variables powers one entity holds");
				}
				match = power;
			}
		}
		return match;
	}

	/**
	 * The global variables power declaring the variable, or null when none does; throws when
	 * two powers of the entity declare it.
	 */
	public static GlobalVariablesPower findGlobal(class_1297 entity, String variable) {
		if (!(entity instanceof class_1309)) {
			return null;
		}
		PowerHolderComponent component = PowerHolderComponent.KEY.maybeGet(entity).orElse(null);
		if (component == null) {
			return null;
		}
		GlobalVariablesPower match = null;
		for (GlobalVariablesPower power : component.getPowers(GlobalVariablesPower.class, true)) {
			if (power.declares(variable)) {
				if (match != null) {
					String first = match.getType().getIdentifier().toString();
					String second = power.getType().getIdentifier().toString();
					throw new ScriptException("variable " + variable + " is declared by both " + (
						first.compareTo(second) < 0 ? first + " and " + second : second + " and " + first) +
						"; a name must be unique across the variables powers one entity holds");
				}
				match = power;
			}
		}
		return match;
	}

	/**
	 * The power providing the list of that name, or null when there is none; throws when two
	 * powers of the entity provide it.
	 */
	public static ListSource findList(class_1297 entity, String name) {
		if (!(entity instanceof class_1309)) {
			return null;
		}
		PowerHolderComponent component = PowerHolderComponent.KEY.maybeGet(entity).orElse(null);
		if (component == null) {
			return null;
		}
		Power match = null;
		for (Power power : component.getPowers(Power.class, true)) {
			// Any power implementing ListSource counts, PowerListPower included, so list names
			// must be unique across all of them.
			ListSource source = power instanceof ListSource ? (ListSource) power : null;
			if (source != null && source.listName().equals(name)) {
				if (match != null) {
					String first = match.getType().getIdentifier().toString();
					String second = power.getType().getIdentifier().toString();
					throw new ScriptException("list " + name + " is declared by both " + (
						first.compareTo(second) < 0 ? first + " and " + second : second + " and " + first) +
						"; a name must be unique across the variables and list powers one entity holds");
				}
				match = power;
			}
		}
		return (ListSource) match;
	}

	/**
	 * Syncs the given variables powers, and the variable bars showing any of the written
	 * names, to the client. Does nothing on the client.
	 */
	static void sync(class_1297 entity, Collection<VariablesPower> powers, Set<String> writtenNames) {
		// Only the server syncs; a client call does nothing.
		if (entity.method_37908().method_8608()) {
			return;
		}
		for (VariablesPower power : powers) {
			PowerHolderComponent.syncPower(entity, power.getType());
		}
		PowerHolderComponent.KEY.maybeGet(entity).ifPresent(component -> {
			// Bars whose variable isn't among the written names are not synced.
			for (VariableBarPower bar : component.getPowers(VariableBarPower.class, true)) {
				if (writtenNames.contains(bar.variable())) {
					PowerHolderComponent.syncPower(entity, bar.getType());
				}
			}
		});
	}

	/**
	 * Writes a bar's new value into the numeric variable it shows, converted to the
	 * variable's type, and syncs when it changed; warns once when there is no such variable.
	 */
	static void writeFromBar(class_1297 entity, String variable, int value) {
		VariablesPower source;
		try {
			// A duplicate declaration is warned about here instead of thrown, so setting the bar's
			// value never fails because of it.
			source = VariableStore.find(entity, variable);
		} catch (ScriptException e) {
			Script.warnOnce("variable_bar: " + e.getMessage());
			return;
		}
		if (source == null || !source.typeOf(variable).isNumeric()) {
			Script.warnOnce("variable_bar: no numeric variable '" + variable + "' to write to, so the bar's new value isn't kept");
			return;
		}
		// The bar's int is converted to the variable's type: a bar value of 5 into a double
		// variable becomes 5.0.
		Object converted = Ops.convert(value, source.typeOf(variable));
		// After conversion, both values have the same boxed type, so equals is true only when the
		// value is unchanged, and only a real change syncs.
		if (!converted.equals(source.get(variable))) {
			source.set(variable, converted);
			sync(entity, List.of(source), Set.of(variable));
		}
	}
}
