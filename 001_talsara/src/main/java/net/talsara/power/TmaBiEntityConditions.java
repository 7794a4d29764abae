package net.talsara.power;

import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import net.minecraft.class_1297;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;

/**
 * Bi-entity (actor / target pair) conditions. The tuple is {@code Pair<actor, target>}.
 *
 * <ul>
 *   <li>{@code too-many-attributes:is_observed_by} — true when the pair's <em>target</em> is looking
 *       at the pair's <em>actor</em>: the actor must be within {@code max_distance} (in blocks)
 *       of the target, and within {@code fov_degrees} / 2 of the target's view direction. Flat
 *       fields {@code fov_degrees} (default {@code 60}) and {@code max_distance} (default
 *       {@code 32}).</li>
 *   <li>{@code too-many-attributes:has_power_tag} — true when the pair's <em>target</em> entity
 *       has a power with the given {@link PowerTags} tag, so you can gate on "does this entity
 *       have a power tagged X" without naming a specific power:
 *       <pre>
 *   "condition": {
 *     "type": "too-many-attributes:has_power_tag",
 *     "tag": "live_wire"
 *   }</pre>
 *       Flat fields {@code tag} (required) and {@code include_inactive} (default {@code false};
 *       when {@code true}, inactive tagged powers also count).</li>
 * </ul>
 *
 * <p>Registered in {@link ApoliRegistries#BIENTITY_CONDITION}.
 */
public final class TmaBiEntityConditions {

    private TmaBiEntityConditions() {
    }

    public static void register() {
        register(new ConditionFactory<class_3545<class_1297, class_1297>>(TooManyAttributes.id("is_observed_by"),
            new SerializableData()
                .add("fov_degrees", SerializableDataTypes.FLOAT, 60f)
                .add("max_distance", SerializableDataTypes.FLOAT, 32f),
            (data, pair) -> {
                class_1297 actor = pair.method_15442();
                class_1297 target = pair.method_15441();
                double maxDistance = data.getFloat("max_distance");
                // The distance test runs first, so entities out of range are rejected before any
                // vector math.
                if (actor.method_5739(target) > maxDistance) return false;
                // Direction from target to actor, compared against target's facing.
                class_243 toActor = actor.method_19538().method_1020(target.method_19538()).method_1029();
                class_243 look = target.method_5828(1.0f);
                // The dot product is clamped to [-1, 1]. Rounding can push it slightly past 1, and
                // acos would then return NaN, making the comparison below false.
                double angle = Math.toDegrees(Math.acos(Math.max(-1.0,
                    Math.min(1.0, toActor.method_1026(look)))));
                // fov_degrees is the full cone, so the default of 60 accepts actors within 30
                // degrees of the target's look vector.
                return angle <= data.getFloat("fov_degrees") / 2f;
            }
        ));
        register(new ConditionFactory<class_3545<class_1297, class_1297>>(TooManyAttributes.id("has_power_tag"),
            new SerializableData()
                .add("tag", PowerTags.TAG_NAME)
                .add("include_inactive", SerializableDataTypes.BOOLEAN, false),
            (data, pair) -> PowerTags.has(pair.method_15441(),
                data.getString("tag"), data.getBoolean("include_inactive"))
        ));
    }

    private static void register(ConditionFactory<class_3545<class_1297, class_1297>> factory) {
        class_2378.method_10230(ApoliRegistries.BIENTITY_CONDITION, factory.getSerializerId(), factory);
    }
}
