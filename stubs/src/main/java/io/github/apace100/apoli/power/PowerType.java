// Stand-in for Apoli's PowerType: a power loaded from a datapack, by id, with its factory data.
package io.github.apace100.apoli.power;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.factory.PowerFactory;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;

public class PowerType<P extends Power> {
    private final class_2960 id;
    private final PowerFactory<P>.Instance factory;
    private final boolean hidden;

    public PowerType(class_2960 id, PowerFactory<P>.Instance factory, boolean hidden) {
        this.id = id;
        this.factory = factory;
        this.hidden = hidden;
    }

    public class_2960 getIdentifier() {
        return id;
    }

    public PowerFactory<P>.Instance getFactory() {
        return factory;
    }

    public boolean isHidden() {
        return hidden;
    }

    public P create(class_1309 entity) {
        return factory.apply(this, entity);
    }

    /** The entity's power of this type, or null. */
    @SuppressWarnings("unchecked")
    public P get(class_1297 entity) {
        return (P) PowerHolderComponent.KEY.maybeGet(entity).map(component -> component.getPower(this)).orElse(null);
    }

    /** Types are the same when their ids are, so grants survive a reload. */
    @Override
    public boolean equals(Object other) {
        return other instanceof PowerType<?> type && type.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
