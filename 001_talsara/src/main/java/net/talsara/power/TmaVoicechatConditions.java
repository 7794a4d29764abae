/*
 * Registers Apoli conditions that report voice chat state for one entity, or compare it between
 * the two entities of a pair. Each condition is a ConditionFactory with a fixed id from
 * TooManyAttributes.id and is passed to registerEntity or registerBiEntity, which puts it into the
 * matching Apoli registry under its own serializer id. Most conditions first check
 * SvcCompat.isLoaded. They then read per-entity state from VoiceChatTracker, BroadcastTracker,
 * MuteTracker or DeafenTracker, keyed by the entity's method_5667 value.
 */
package net.talsara.power;

import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2378;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;
import net.talsara.compat.svc.SvcCompat;
import net.talsara.tracking.BroadcastTracker;
import net.talsara.tracking.DeafenTracker;
import net.talsara.tracking.MuteTracker;
import net.talsara.tracking.VoiceChatTracker;

/** Entity and bientity conditions backed by voice chat state. */
public final class TmaVoicechatConditions {
    private TmaVoicechatConditions() {}

    /**
     * Adds ten factories in one pass: eight entity conditions and two bientity conditions.
     */
    public static void register() {
        // When SvcCompat is not loaded, the && short-circuits, so these five conditions answer
        // false without calling VoiceChatTracker.
        registerEntity(new ConditionFactory<>(TooManyAttributes.id("voice_installed"),
                new SerializableData(), (data, entity)
                -> SvcCompat.isLoaded() && VoiceChatTracker.isInstalled(entity.method_5667())));

        registerEntity(new ConditionFactory<>(TooManyAttributes.id("voice_mic_disabled"),
                new SerializableData(), (data, entity)
                -> SvcCompat.isLoaded() && VoiceChatTracker.isMicDisabled(entity.method_5667())));

        registerEntity(new ConditionFactory<>(TooManyAttributes.id("is_talking"),
                new SerializableData(), (data, entity)
                -> SvcCompat.isLoaded() && VoiceChatTracker.isTalking(entity.method_5667())));

        registerEntity(new ConditionFactory<>(TooManyAttributes.id("is_whispering"),
                new SerializableData(), (data, entity)
                -> SvcCompat.isLoaded() && VoiceChatTracker.isWhispering(entity.method_5667())));

        registerEntity(new ConditionFactory<>(TooManyAttributes.id("in_voice_group"),
                new SerializableData(), (data, entity)
                -> SvcCompat.isLoaded() && VoiceChatTracker.isInGroup(entity.method_5667())));

        registerBiEntity(new ConditionFactory<>(TooManyAttributes.id("in_same_voice_group"),
                new SerializableData(), (data, pair) -> {
            if (!SvcCompat.isLoaded()) {
                return false;
            }
            UUID first = VoiceChatTracker.getGroup(pair.method_15442().method_5667());
            UUID second = VoiceChatTracker.getGroup(pair.method_15441().method_5667());
            // Two entities that are both outside any group give null and null, which
            // Objects.equals would treat as equal; the null check on first turns that case into
            // false.
            return first != null && Objects.equals(first, second);
        }));

        // Unlike the conditions above, these three skip the SvcCompat.isLoaded check and ask their
        // trackers directly.
        registerEntity(new ConditionFactory<>(TooManyAttributes.id("is_broadcasting_voice"),
                new SerializableData(), (data, entity)
                -> BroadcastTracker.isActive(entity.method_5667())));

        registerEntity(new ConditionFactory<>(TooManyAttributes.id("is_muted_voice"),
                new SerializableData(), (data, entity)
                -> MuteTracker.isMuted(entity.method_5667())));

        registerEntity(new ConditionFactory<>(TooManyAttributes.id("is_deafened_voice"),
                new SerializableData(), (data, entity)
                -> DeafenTracker.isDeafened(entity.method_5667())));

        // Distance check against max_distance, or the voice chat distance when it is negative.
        registerBiEntity(new ConditionFactory<>(TooManyAttributes.id("in_voice_range_of"),
                new SerializableData().add("max_distance", SerializableDataTypes.DOUBLE, -1.0D),
                (data, pair) -> {
            if (!SvcCompat.isLoaded()) {
                return false;
            }
            // Only a negative value, such as the default -1, is swapped for the voice chat
            // distance; a max_distance of 0 stays 0.
            double max = data.getDouble("max_distance");
            if (max < 0.0D) {
                max = SvcCompat.getVoiceChatDistance();
            }
            // The comparison is inclusive, so with max 48 a method_5739 result of 48.0 passes and
            // 48.1 fails.
            return pair.method_15442().method_5739(pair.method_15441()) <= max;
        }));
    }

    /**
     * The factory's own serializer id is reused as the registry key, so each id string is written
     * once per condition.
     */
    private static void registerEntity(ConditionFactory<class_1297> factory) {
        class_2378.method_10230(ApoliRegistries.ENTITY_CONDITION, factory.getSerializerId(), factory);
    }

    private static void registerBiEntity(ConditionFactory<class_3545<class_1297, class_1297>> factory) {
        class_2378.method_10230(ApoliRegistries.BIENTITY_CONDITION, factory.getSerializerId(), factory);
    }
}
