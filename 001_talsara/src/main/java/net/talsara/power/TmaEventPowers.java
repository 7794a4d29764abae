package net.talsara.power;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;
import net.talsara.tracking.LastDamageTracker;

/**
 * Event powers, each one running its actions when the event fires, with the other entity involved (if any)
 * as the bientity target:
 * <ul>
 *   <li>{@code too-many-attributes:action_on_death} — the attacker of the killing damage is the target</li>
 *   <li>{@code too-many-attributes:action_on_join} / {@code :action_on_disconnect}</li>
 *   <li>{@code too-many-attributes:action_on_start_tracking} — fires as a player starts tracking another entity</li>
 *   <li>{@code too-many-attributes:action_on_mob_conversion}</li>
 *   <li>{@code too-many-attributes:action_on_sleep_start}</li>
 * </ul>
 * The powers take {@code entity_action} and/or {@code bientity_action} with {@code bientity_condition};
 * {@code bientity_action} is skipped when there is no second party. {@code action_on_death} also takes a
 * {@code damage_condition}. Every power also takes a power {@code condition}.
 */
public final class TmaEventPowers {

    /**
     * Not instantiable; it only holds the power types and their event hooks.
     */
    private TmaEventPowers() {}

    /** The shared behaviour: apply the optional conditions, then run the actions. */
    public static class EventPower extends Power {
        /**
         * Each of these is null when its field is absent, and fire skips a null one. Only
         * action_on_death declares damage_condition, so on every other kind that field is null.
         */
        private final Consumer<class_1297> entityAction;
        private final Consumer<class_3545<class_1297, class_1297>> bientityAction;
        private final Predicate<class_3545<class_1297, class_1297>> bientityCondition;
        private final Predicate<class_3545<class_1282, Float>> damageCondition;

        EventPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
            super(type, entity);
            this.entityAction = optional(data, "entity_action");
            this.bientityAction = optional(data, "bientity_action");
            this.bientityCondition = optional(data, "bientity_condition");
            this.damageCondition = optional(data, "damage_condition");
        }

        /** Reads a field that may be absent, giving null when it is. */
        @SuppressWarnings("unchecked")
        private static <T> T optional(SerializableData.Instance data, String field) {
            // The fields are declared with a null default, so the presence check is what tells an
            // absent field from a given one. The cast is unchecked and relies on each field name
            // matching its declared data type.
            return data.isPresent(field) ? (T) data.get(field) : null;
        }

        /** Runs the optional actions against {@code other}; {@code amount} is only meaningful to a damage condition. */
        void fire(class_1297 other, class_1282 source, float amount) {
            // The damage condition runs first, against the source and amount as passed. The other
            // events pass null and 0, but they never have this condition set.
            if (damageCondition != null && !damageCondition.test(new class_3545<>(source, amount))) return;
            class_3545<class_1297, class_1297> pair = new class_3545<>(entity, other);
            // A bientity_condition with no second party fails the whole firing, so entity_action
            // is skipped too. Without a condition, entity_action still runs when other is null.
            if (bientityCondition != null && (other == null || !bientityCondition.test(pair))) return;
            if (entityAction != null) entityAction.accept(entity);
            // Only bientity_action is dropped when there is no second party.
            if (bientityAction != null && other != null) bientityAction.accept(pair);
        }
    }

    /** Fires after this entity's death; the attacker of the killing damage is the target. */
    public static class Death extends EventPower {
        Death(PowerType<?> type, class_1309 entity, SerializableData.Instance data) { super(type, entity, data); }
    }

    /** Fires when this player joins the server. */
    public static class Join extends EventPower {
        Join(PowerType<?> type, class_1309 entity, SerializableData.Instance data) { super(type, entity, data); }
    }

    /** Fires when this player disconnects. */
    public static class Disconnect extends EventPower {
        Disconnect(PowerType<?> type, class_1309 entity, SerializableData.Instance data) { super(type, entity, data); }
    }

    /** Fires when this player starts tracking another entity; the tracked entity is the target. */
    public static class StartTracking extends EventPower {
        StartTracking(PowerType<?> type, class_1309 entity, SerializableData.Instance data) { super(type, entity, data); }
    }

    /** Fires when this mob converts into another; the result is the target. */
    public static class MobConversion extends EventPower {
        MobConversion(PowerType<?> type, class_1309 entity, SerializableData.Instance data) { super(type, entity, data); }
    }

    /** Fires when this entity starts sleeping on the server. */
    public static class SleepStart extends EventPower {
        SleepStart(PowerType<?> type, class_1309 entity, SerializableData.Instance data) { super(type, entity, data); }
    }

    /** Creates one kind of event power. */
    @FunctionalInterface
    private interface Constructor<P extends EventPower> {
        P create(PowerType<?> type, class_1309 entity, SerializableData.Instance data);
    }

    public static void register() {
        registerPower("action_on_death", Death::new,
                bientityData().add("entity_action", ApoliDataTypes.ENTITY_ACTION, null)
                        .add("damage_condition", ApoliDataTypes.DAMAGE_CONDITION, null));
        // Join, disconnect and sleep declare no bientity fields, since their events never pass a
        // second party.
        registerPower("action_on_join", Join::new, entityData());
        registerPower("action_on_disconnect", Disconnect::new, entityData());
        registerPower("action_on_start_tracking", StartTracking::new,
                bientityData().add("entity_action", ApoliDataTypes.ENTITY_ACTION, null));
        registerPower("action_on_mob_conversion", MobConversion::new,
                bientityData().add("entity_action", ApoliDataTypes.ENTITY_ACTION, null));
        registerPower("action_on_sleep_start", SleepStart::new, entityData());

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) ->
                fire(entity, Death.class, source.method_5529(), source, LastDamageTracker.getAmount(entity)));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                fire(handler.field_14140, Join.class, null, null, 0f));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                fire(handler.field_14140, Disconnect.class, null, null, 0f));
        EntityTrackingEvents.START_TRACKING.register((tracked, player) ->
                fire(player, StartTracking.class, tracked, null, 0f));
        ServerLivingEntityEvents.MOB_CONVERSION.register((previous, converted, keepEquipment) ->
                fire(previous, MobConversion.class, converted, null, 0f));
        EntitySleepEvents.START_SLEEPING.register((entity, sleepingPos) -> {
            // Sleeping is checked on the server level only, so the actions never run client-side.
            if (!entity.method_37908().method_8608()) fire(entity, SleepStart.class, null, null, 0f);
        });
    }

    private static <P extends EventPower> void fire(class_1297 holder, Class<P> type, class_1297 other,
                                                   class_1282 source, float amount) {
        // Each power of that kind on the holder fires in turn; a holder with none does nothing.
        for (P power : PowerHolderComponent.getPowers(holder, type)) power.fire(other, source, amount);
    }

    private static SerializableData entityData() {
        return new SerializableData().add("entity_action", ApoliDataTypes.ENTITY_ACTION, null);
    }

    private static SerializableData bientityData() {
        return new SerializableData()
                .add("bientity_action", ApoliDataTypes.BIENTITY_ACTION, null)
                .add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null);
    }

    private static <P extends EventPower> void registerPower(String name, Constructor<P> constructor, SerializableData data) {
        PowerFactory<P> factory = new PowerFactory<P>(TooManyAttributes.id(name), data,
                instance -> (type, entity) -> constructor.create(type, entity, instance)).allowCondition();
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
    }
}
