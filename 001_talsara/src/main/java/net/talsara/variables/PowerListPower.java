/*
 * Builds a string list variable from the entity's current powers. The factory reads the JSON
 * fields into the constructor, listName reports the variable name, and data rescans the power
 * component on every call, so the list is never stored on this power.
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
import net.talsara.TooManyAttributes;
import net.talsara.power.PowerTags;

/**
 * Exposes the ids of the entity's matching powers as a read-only, sorted list variable named {@code name}. It is just a view over the live
 * {@link io.github.apace100.apoli.component.PowerHolderComponent}'s powers, filtered by {@code include_hidden}, {@code only_active}, {@code tag}
 * (resolved through {@link PowerTags#TAG_NAME}) and {@code source}.
 */
public class PowerListPower extends Power implements ListSource {
    private final String name;
    private final boolean includeHidden;
    private final boolean onlyActive;
    private final String tag;
    private final class_2960 source;

    public PowerListPower(PowerType<?> type, class_1309 entity, String name, boolean includeHidden, boolean onlyActive, String tag, class_2960 source) {
        super(type, entity);
        this.name = name;
        this.includeHidden = includeHidden;
        this.onlyActive = onlyActive;
        this.tag = tag;
        this.source = source;
    }

    public static PowerFactory<PowerListPower> createFactory() {
        return new PowerFactory<>(TooManyAttributes.id("power_list"), new SerializableData()
            .add("variable", ListPower.NAME)
            .add("include_hidden", SerializableDataTypes.BOOLEAN, false)
            .add("only_active", SerializableDataTypes.BOOLEAN, false)
            .add("tag", PowerTags.TAG_NAME, null)
            .add("source", SerializableDataTypes.IDENTIFIER, null),
            data -> (type, entity) -> new PowerListPower(type, entity, data.get("variable"), data.getBoolean("include_hidden"),
                data.getBoolean("only_active"), data.getString("tag"), data.get("source")));
    }

    @Override public String listName() { return name; }

    @Override public ListData data() {
        // A TreeSet sorts the ids as strings and drops repeats, so ids "b:x" and "a:y" come out as
        // ["a:y", "b:x"].
        TreeSet<String> ids = new TreeSet<>();
        // With no power component on the entity, the result is an empty list.
        PowerHolderComponent.KEY.maybeGet(entity).ifPresent(component -> {
            for (Power power : component.getPowers()) {
                PowerType<?> type = power.getType();
                if (type.isHidden() && !includeHidden) continue;
                if (onlyActive && !power.isActive()) continue;
                // A null tag or source means no filtering on that field; each filter that is set
                // must pass for the id to be kept.
                if (tag != null && !PowerTags.matches(tag, type.getIdentifier())) continue;
                // Keeps the power only if the component lists this source among the sources of its
                // type.
                if (source != null && !component.getSources(type).contains(source)) continue;
                ids.add(type.getIdentifier().toString());
            }
        });
        return ListData.readOnly(name, VarType.STRING, new ArrayList<>(ids));
    }

    /**
     * There is nothing to sync, since data rebuilds the list from the component each time.
     */
    @Override public void syncIfDirty() {}
}
