/*
 * Exposes the identifiers of the powers the entity holds as a read-only list of strings, found by
 * name through VariableStore.findList. The factory reads the list name from the "variable" field,
 * plus optional filters for hidden, active, tag and source. Nothing is stored or synced: each call
 * of data() walks the entity's current powers and builds a fresh list.
 */
package net.talsara.variables;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.ArrayList;
import java.util.TreeSet;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.talsara.OriginsPowerfulPowers;
import net.talsara.power.PowerTags;

/**
 * A <code>power_list</code> power: the identifiers of the powers the entity has, sorted, as a
 * read-only string list. Hidden powers, inactive powers, powers not matching a tag or powers
 * not granted by a given source can be left out.
 */
public class PowerListPower extends Power implements ListSource {

	/**
	 * List name matched by VariableStore.findList; another list power of the entity with the same
	 * name makes that lookup throw.
	 */
	private final String name;
	private final boolean includeHidden;
	private final boolean onlyActive;
	private final String tag;
	/**
	 * Null means powers from any source are listed.
	 */
	private final class_2960 source;

	public PowerListPower(PowerType<?> type, class_1309 entity, String name, boolean includeHidden,
						boolean onlyActive, String tag, class_2960 source) {
		super(type, entity);
		this.name = name;
		this.includeHidden = includeHidden;
		this.onlyActive = onlyActive;
		this.tag = tag;
		this.source = source;
	}

	public static PowerFactory<PowerListPower> createFactory() {
		return new PowerFactory<>(OriginsPowerfulPowers.id("power_list"),
			new SerializableData()
				.add("variable", ListPower.NAME)
				.add("include_hidden", SerializableDataTypes.BOOLEAN, false)
				.add("only_active", SerializableDataTypes.BOOLEAN, false)
				.add("tag", PowerTags.TAG_NAME, null)
				.add("source", SerializableDataTypes.IDENTIFIER, null),
			data -> (type, entity) -> new PowerListPower(type, entity,
				data.get("variable"),
				data.getBoolean("include_hidden"),
				data.getBoolean("only_active"),
				data.getString("tag"),
				data.get("source")));
	}

	@Override
	public String listName() {
		return name;
	}

	@Override
	public ListData data() {
		// A TreeSet keeps the identifiers in natural string order and holds each identifier once.
		TreeSet<String> ids = new TreeSet<>();
		// An entity without a power holder component gives an empty list.
		PowerHolderComponent.KEY.maybeGet(entity).ifPresent(component -> {
			for (Power power : component.getPowers()) {
				PowerType<?> type = power.getType();
				// A power is listed only when it passes all four filters; a filter left at its
				// default (false or null) lets every power through, except that hidden powers are
				// left out unless includeHidden is set.
				if ((!type.isHidden() || includeHidden)
					&& (!onlyActive || power.isActive())
					&& (tag == null || PowerTags.matches(tag, type.getIdentifier()))
					&& (source == null || component.getSources(type).contains(source))) {
					ids.add(type.getIdentifier().toString());
				}
			}
		});
		return ListData.readOnly(name, VarType.STRING, new ArrayList<>(ids));
	}

	@Override
	public void syncIfDirty() {
		// read-only: nothing to sync, data() is rebuilt on every read
	}
}
