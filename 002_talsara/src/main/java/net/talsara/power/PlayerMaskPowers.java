/*
 * Registers two power types and two entity actions that write mask records into PlayerMaskTracker,
 * keyed by kind, player UUID and an owner. The owner is either the power instance or
 * PlayerMaskTracker.MANUAL. Powers keep their record alive by refreshing it with a TTL while
 * active, and remove it when they go inactive or are lost. The actions put or remove the MANUAL
 * record directly. viewers turns the data fields into the ViewerTest stored with each record.
 */
package net.talsara.power;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.talsara.OriginsPowerfulPowers;
import net.talsara.tracking.PlayerMaskTracker;

/**
 * The obscuring powers: name obfuscation ({@code obfuscate_name}) and tab-list hiding
 * ({@code hidden_from_tablist}), plus the manual tab-list hiding pair of entity actions
 * ({@code hide_from_tablist} / {@code show_in_tablist}), so any action chain can drive them.
 */
public final class PlayerMaskPowers {

    /**
     * TTL is four times REFRESH, so a record gets several refreshes within one lifetime and does
     * not run out between them.
     */
    private static final int TTL = 40;

    private static final int REFRESH = 10;

    private PlayerMaskPowers() {}

    public static void register() {
        // list defaults to null, which means no name filter, and whitelist defaults to true.
        // allowCondition lets the power take a condition, and that condition decides isActive.
        PowerFactory<MaskPower> obfuscate = new PowerFactory<MaskPower>(OriginsPowerfulPowers.id("obfuscate_name"),
                new SerializableData()
                        .add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
                        .add("list", SerializableDataTypes.STRINGS, null)
                        .add("whitelist", SerializableDataTypes.BOOLEAN, true),
                data -> (type, entity) -> new MaskPower(type, entity, PlayerMaskTracker.Kind.OBFUSCATE,
                        viewers(data.get("viewer_condition"), data.get("list"), data.getBoolean("whitelist"))))
                .allowCondition();
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, obfuscate.getSerializerId(), obfuscate);

        // Passes a null list, so this power filters viewers only by the viewer condition.
        PowerFactory<MaskPower> hidden = new PowerFactory<MaskPower>(OriginsPowerfulPowers.id("hidden_from_tablist"),
                new SerializableData()
                        .add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null),
                data -> (type, entity) -> new MaskPower(type, entity, PlayerMaskTracker.Kind.TAB_HIDE,
                        viewers(data.get("viewer_condition"), null, true)))
                .allowCondition();
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, hidden.getSerializerId(), hidden);

        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, OriginsPowerfulPowers.id("hide_from_tablist"),
                new ActionFactory<class_1297>(
                        OriginsPowerfulPowers.id("hide_from_tablist"),
                        new SerializableData()
                                .add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
                                .add("duration", SerializableDataTypes.INT, 0),
                        (data, entity) -> {
                            // Only class_3222 entities get a record, and others are ignored.
                            // duration defaults to 0 and is handed to the tracker unchanged.
                            if (entity instanceof class_3222 player) {
                                PlayerMaskTracker.put(PlayerMaskTracker.Kind.TAB_HIDE, player.method_5667(),
                                        PlayerMaskTracker.MANUAL,
                                        viewers(data.get("viewer_condition"), null, true),
                                        data.getInt("duration"));
                            }
                        }));
        // Removes only the MANUAL record. Records owned by an active hidden_from_tablist power
        // stay in place.
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, OriginsPowerfulPowers.id("show_in_tablist"),
                new ActionFactory<class_1297>(
                        OriginsPowerfulPowers.id("show_in_tablist"),
                        new SerializableData(),
                        (data, entity) -> PlayerMaskTracker.remove(PlayerMaskTracker.Kind.TAB_HIDE,
                                entity.method_5667(), PlayerMaskTracker.MANUAL)));
    }

    /**
     * Builds the viewer test from the usual two parts: an optional viewer condition
     * ({@code actor} = viewer, {@code target} = the masked player) and an optional name
     * list, blacklist or whitelist per {@code whitelist}.
     */
    static PlayerMaskTracker.ViewerTest viewers(
            Predicate<class_3545<class_1297, class_1297>> condition,
            List<String> list, boolean whitelist) {
        // Names are lowercased with Locale.ROOT, so matching ignores case and does not depend on
        // the system locale.
        Set<String> names = new HashSet<>();
        if (list != null) {
            list.forEach(name -> names.add(name.toLowerCase(Locale.ROOT)));
        }
        // filtered separates a missing list from an empty one. An empty whitelist rejects every
        // viewer, while an empty blacklist lets every viewer through.
        boolean filtered = list != null;
        return (viewer, holder) -> {
            // Example: with whitelist true and list ["steve"], a viewer named "Steve" gives
            // contains true, which equals whitelist, so it goes on to the condition; any other
            // name is rejected. With whitelist false, the listed name is the one rejected.
            if (filtered && names.contains(viewer.method_7334().getName().toLowerCase(Locale.ROOT)) != whitelist) {
                return false;
            }
            // With no condition, any viewer that passes the name filter qualifies. Otherwise the
            // condition gets the pair (viewer, holder) in that order.
            return condition == null
                    || condition.test(new class_3545<>(viewer, holder));
        };
    }

    /**
     * While active on a player, refreshes an expiring mask record every {@code REFRESH} ticks;
     * drops it when inactive or lost.
     */
    public static class MaskPower extends Power {

        /**
         * Both fields are fixed per instance and are passed on each refresh.
         */
        private final PlayerMaskTracker.Kind kind;
        private final PlayerMaskTracker.ViewerTest viewers;

        MaskPower(PowerType<?> type, class_1309 entity,
                  PlayerMaskTracker.Kind kind, PlayerMaskTracker.ViewerTest viewers) {
            super(type, entity);
            this.kind = kind;
            this.viewers = viewers;
        }

        @Override
        public boolean shouldTick() {
            return true;
        }

        @Override
        public boolean shouldTickWhenInactive() {
            // Ticking while inactive is what lets tick reach its else branch. Without it, the
            // record would not be removed when the power's condition turns false.
            return true;
        }

        @Override
        public void tick() {
            // Only class_3222 players ever hold records, so other holders do nothing.
            if (!(this.entity instanceof class_3222)) {
                return;
            }
            if (this.isActive()) {
                // Refreshes only when field_6012 is a multiple of REFRESH, for example at 0, 10
                // and 20, and passes this as the owner, the same owner remove uses.
                if (this.entity.field_6012 % REFRESH == 0) {
                    PlayerMaskTracker.refreshPower(this.kind, this.entity.method_5667(), this,
                            this.viewers, TTL);
                }
            } else {
                // Removes again on every inactive tick, and activating later simply refreshes a
                // new record.
                PlayerMaskTracker.remove(this.kind, this.entity.method_5667(), this);
            }
        }

        @Override
        public void onLost() {
            // Removes this instance's record at once rather than letting its TTL run out.
            PlayerMaskTracker.remove(this.kind, this.entity.method_5667(), this);
        }
    }
}
