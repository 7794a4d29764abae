package net.talsara.variables;

import io.github.apace100.apoli.power.InventoryPower;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.PowerTypeRegistry;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.talsara.TooManyAttributes;

/**
 * {@code too-many-attributes:item_list}: exposes an origins inventory power's
 * slots as a read-only list, so scripts can inspect it.
 *
 * <pre>{@code
 * { "type": "too-many-attributes:item_list",
 *   "variable": "pack",
 *   "power": "mypack:backpack",
 *   "counts": true }
 * }</pre>
 *
 * Elements are item ids by default; {@code "counts": true} yields stack sizes
 * instead. The list is rebuilt on every read, so writes fail at runtime.
 */
public class ItemListPower extends Power implements ListSource {

	private final String name;
	private final class_2960 power;
	private final boolean counts;

	public ItemListPower(final PowerType<?> type, final class_1309 entity,
						 final String name, final class_2960 power, final boolean counts) {
		super(type, entity);
		this.name = name;
		this.power = power;
		this.counts = counts;
	}

	public static PowerFactory<ItemListPower> createFactory() {
		return new PowerFactory<>(
				TooManyAttributes.id("item_list"),
				new SerializableData()
						.add("variable", ListPower.NAME)
						.add("power", SerializableDataTypes.IDENTIFIER)
						.add("counts", SerializableDataTypes.BOOLEAN, false),
				data -> (type, entity) -> new ItemListPower(type, entity,
						data.get("variable"), data.get("power"),
						data.getBoolean("counts"))
		);
	}

	@Override
	public String listName() {
		return name;
	}

	@Override
	public ListData data() {
		// Built fresh on every call from the current slots, one element per slot, so the size
		// equals the slot count; the result is read-only, so writes fail.
		final List<Object> values = new ArrayList<>();
		// An unresolved inventory yields an empty list instead of an error.
		final InventoryPower inventory = inventory();
		if (inventory != null) for (int slot = 0; slot < inventory.method_5439(); slot++) {
			final class_1799 stack = inventory.method_5438(slot);
			values.add(counts ? Integer.valueOf(stack.method_7947())
					: class_7923.field_41178.method_10221(stack.method_7909()).toString());
		}
		// The element type follows counts: INT stack sizes or STRING item ids.
		return ListData.readOnly(name, counts ? VarType.INT : VarType.STRING, values);
	}

	/**
	 * Nothing to sync: no state is kept between reads.
	 */
	@Override
	public void syncIfDirty() {}

	/** Resolves the named power fresh each read. */
	private InventoryPower inventory() {
		// Unknown id, power not held by this entity, or a power that isn't an inventory: each
		// warns through Script.warnOnce and returns null.
		if (!PowerTypeRegistry.contains(power)) {
			Script.warnOnce("item_list " + name + ": unknown power " + power);
			return null;
		}
		final Power held = PowerTypeRegistry.get(power).get(entity);
		if (held == null) {
			Script.warnOnce("item_list " + name + ": this entity doesn't have the power " + power);
			return null;
		}
		if (held instanceof InventoryPower found) return found;
		Script.warnOnce("item_list " + name + ": " + power
				+ " isn't an origins:inventory power");
		return null;
	}
}
