/*
 * Keeps a shared map from each living entity to the instances of this power currently suppressing
 * on it, and answers by id whether some other power on that entity is blocked. Each instance moves
 * itself in or out of the map through set: when added, when removed or lost, and every interval
 * ticks from its active state. The map holds its keys weakly, so an entity that is no longer
 * reachable drops out even if it was never switched off.
 */
package net.talsara.overgrown;

import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.talsara.TooManyAttributes;

/**
 * Suppresses the listed powers (by id) on the holder while this power is active. The suppressed
 * powers stay on the entity; {@link #isPrevented} reports them as prevented.
 */
public class PreventPowersPower extends Power {
    /** Active suppressors per entity. */
    private static final Map<class_1309, Set<PreventPowersPower>> SUPPRESSING = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<class_2960> powers;
    private final int interval;
    private boolean suppressing;

    PreventPowersPower(final PowerType<?> type, final class_1309 entity, final SerializableData.Instance data) {
        super(type, entity);
        this.powers = data.get("powers");
        // Clamped to at least 1 so the modulo in tick can never divide by zero; a configured 0 or
        // negative value means checking every tick.
        this.interval = Math.max(1, data.getInt("interval"));
        this.setTicking(true);
    }

    // Re-checked every interval ticks so conditions that change without power events still land.
    @Override
    public void tick() {
        // With the default interval of 5 this re-evaluates when field_6012 is 0, 5, 10 and so on.
        if (entity.field_6012 % interval == 0) set(this.isActive());
    }

    @Override
    public void onAdded() {
        set(this.isActive());
    }

    @Override
    public void onRemoved() {
        set(false);
    }

    @Override
    public void onLost() {
        set(false);
    }

    private void set(final boolean on) {
        // The suppressing flag mirrors whether this instance is in the map, so repeated calls with
        // the same value change nothing.
        if (on == suppressing) return;
        suppressing = on;
        if (on) {
            // The copy-on-write set lets isPrevented iterate while another instance adds or
            // removes itself.
            SUPPRESSING.computeIfAbsent(entity, e -> new CopyOnWriteArraySet<>()).add(this);
        } else {
            final Set<PreventPowersPower> set = SUPPRESSING.get(entity);
            if (set != null) {
                set.remove(this);
                // Keeping only non-empty sets lets the isEmpty fast path in isPrevented skip the
                // lookup.
                if (set.isEmpty()) SUPPRESSING.remove(entity); // drop empty entries
            }
        }
    }

    public static boolean isPrevented(final Power power, final class_1309 entity) {
        // This power is never prevented itself, so one suppressor cannot switch another off.
        if (power instanceof PreventPowersPower || entity == null || SUPPRESSING.isEmpty()) return false;
        final Set<PreventPowersPower> set = SUPPRESSING.get(entity);
        if (set == null || power.getType() == null) return false;
        final class_2960 id = power.getType().getIdentifier();
        // Any one active suppressor listing the id is enough: if two list a and b, a power with id
        // b is prevented.
        for (final PreventPowersPower prevent : set) {
            if (prevent.powers.contains(id)) return true;
        }
        return false;
    }

    public static void register() {
        // interval defaults to 5 ticks, and allowCondition lets a condition decide isActive.
        final PowerFactory<PreventPowersPower> factory = new PowerFactory<>(TooManyAttributes.id("prevent_powers"),
                new SerializableData()
                        .add("powers", SerializableDataTypes.IDENTIFIERS)
                        .add("interval", SerializableDataTypes.INT, 5),
                data -> (type, entity) -> new PreventPowersPower(type, entity, data))
                .allowCondition();
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
    }
}
