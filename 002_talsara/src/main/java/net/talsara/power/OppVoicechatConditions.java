/*
 * Registers entity and bi-entity conditions that report voice chat state to power data. Most of
 * them first check SvcCompat.isLoaded(), answer false when it is not loaded, and otherwise ask
 * VoiceChatTracker about the entity's method_5667 UUID. The broadcast, mute and deafen conditions
 * skip that check and read their own trackers. The two bi-entity conditions compare group ids or a
 * distance between the pair's two entities.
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
import net.talsara.OriginsPowerfulPowers;
import net.talsara.compat.svc.SvcCompat;
import net.talsara.tracking.BroadcastTracker;
import net.talsara.tracking.DeafenTracker;
import net.talsara.tracking.MuteTracker;
import net.talsara.tracking.VoiceChatTracker;

/**
 * Voicechat-backed entity conditions, including the broadcast/mute/deafen state
 * and voicechat distance checks.
 */
public final class OppVoicechatConditions {

    /**
     * Holds only static registration and is never instantiated.
     */
    private OppVoicechatConditions() {}

    public static void register() {

        // These conditions read no fields, so each gets an empty SerializableData.
        registerEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("voice_installed"),
                new SerializableData(),
                (data, entity) -> SvcCompat.isLoaded() && VoiceChatTracker.isInstalled(entity.method_5667())));

        registerEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("voice_mic_disabled"),
                new SerializableData(),
                (data, entity) -> SvcCompat.isLoaded() && VoiceChatTracker.isMicDisabled(entity.method_5667())));

        registerEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("is_talking"),
                new SerializableData(),
                (data, entity) -> SvcCompat.isLoaded() && VoiceChatTracker.isTalking(entity.method_5667())));


        registerEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("is_whispering"),
                new SerializableData(),
                (data, entity) -> SvcCompat.isLoaded() && VoiceChatTracker.isWhispering(entity.method_5667())));

        registerEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("in_voice_group"),
                new SerializableData(),
                (data, entity) -> SvcCompat.isLoaded() && VoiceChatTracker.isInGroup(entity.method_5667())));


        registerBiEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("in_same_voice_group"),
                new SerializableData(),
                (data, pair) -> {
                    // Without voice chat loaded, no two entities count as sharing a group.
                    if (!SvcCompat.isLoaded()) return false;
                    UUID aGroup = VoiceChatTracker.getGroup(pair.method_15442().method_5667());
                    UUID bGroup = VoiceChatTracker.getGroup(pair.method_15441().method_5667());
                    // The null check stops two entities that are both outside any group from
                    // matching, because Objects.equals(null, null) is true.
                    return aGroup != null && Objects.equals(aGroup, bGroup);
                }));

        // No SvcCompat check here: the answer comes from BroadcastTracker alone, as with
        // MuteTracker and DeafenTracker below.
        registerEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("is_broadcasting_voice"),
                new SerializableData(),
                (data, entity) -> BroadcastTracker.isActive(entity.method_5667())));

        registerEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("is_muted_voice"),
                new SerializableData(),
                (data, entity) -> MuteTracker.isMuted(entity.method_5667())));

        registerEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("is_deafened_voice"),
                new SerializableData(),
                (data, entity) -> DeafenTracker.isDeafened(entity.method_5667())));

        registerBiEntity(new ConditionFactory<>(OriginsPowerfulPowers.id("in_voice_range_of"),
                new SerializableData()
                        .add("max_distance", SerializableDataTypes.DOUBLE, -1.0D),
                (data, pair) -> {
                    if (!SvcCompat.isLoaded()) return false;
                    double cap = data.getDouble("max_distance");
                    // For example, max_distance 16 gives a limit of 16, while leaving it at -1
                    // takes the limit from SvcCompat.getVoiceChatDistance().
                    double limit = cap >= 0.0D ? cap : SvcCompat.getVoiceChatDistance();
                    // dist is measured by method_5739 from the pair's first entity to its second,
                    // and the comparison is inclusive, so being exactly at the limit counts as in
                    // range.
                    double dist = pair.method_15442().method_5739(pair.method_15441());
                    return dist <= limit;
                }));
    }

    /**
     * Registers under the factory's own serializer id, so the id passed to ConditionFactory is the
     * one data refers to.
     */
    private static void registerEntity(ConditionFactory<class_1297> factory) {
        class_2378.method_10230(ApoliRegistries.ENTITY_CONDITION, factory.getSerializerId(), factory);
    }

    /**
     * Same as registerEntity, but in the bi-entity registry. Lambdas get the pair with
     * method_15442 as the first entity and method_15441 as the second.
     */
    private static void registerBiEntity(ConditionFactory<class_3545<class_1297, class_1297>> factory) {
        class_2378.method_10230(ApoliRegistries.BIENTITY_CONDITION, factory.getSerializerId(), factory);
    }
}
