/*
 * Defines Apoli entity conditions and registers each one in ApoliRegistries.ENTITY_CONDITION under
 * an id built by TooManyAttributes.id. Each condition pairs a SerializableData schema, usually a
 * comparison plus compare_to, with a lambda that reads one value from the entity, its world or a
 * tracker in net.talsara.tracking, and passes it to Comparison.compare. Many lambdas return false
 * straight away when the entity is not the subtype they read from, so a mismatched entity fails
 * the condition instead of throwing. The public static helpers at the bottom compute the harder
 * values and can be called on their own. These ids can only be resolved after register() has run.
 */
package net.talsara.power;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.ModifySlipperinessPower;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.apoli.util.Comparison;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_4140;
import net.talsara.TooManyAttributes;
import net.talsara.mixin.EntityAccessor;
import net.talsara.mixin.FoodDataAccessor;
import net.talsara.mixin.LivingEntityAccessor;
import net.talsara.tracking.AttackReachTracker;
import net.talsara.tracking.CritTracker;
import net.talsara.tracking.CrouchDepthTracker;
import net.talsara.tracking.DamageHistoryTracker;
import net.talsara.tracking.KnockbackTracker;
import net.talsara.tracking.LastDamageTracker;
import net.talsara.tracking.MealTracker;
import net.talsara.tracking.MovementStateTracker;
import net.talsara.tracking.VibrationCooldownTracker;

/**
 * Custom Apoli {@code entity_condition}s, registered onto
 * {@link ApoliRegistries#ENTITY_CONDITION}.
 */
public final class TmaEntityConditions {
    /**
     * Velocity axis read by the {@code velocity} condition.
     */
    public enum Axis { X, Y, Z }

    /**
     * Look angle read by the {@code look_angle} condition.
     */
    public enum LookComponent { PITCH, YAW }

    /**
     * Serializer for the velocity condition's axis field; that condition adds the field with no
     * default, so its data must name X, Y or Z.
     */
    private static final SerializableDataType<Axis> AXIS = SerializableDataType.enumValue(Axis.class);

    /**
     * Serializer for the look_angle condition's component field; it also has no default there, so
     * data must name PITCH or YAW.
     */
    private static final SerializableDataType<LookComponent> LOOK_COMPONENT =
            SerializableDataType.enumValue(LookComponent.class);

    /**
     * Private so the class cannot be instantiated; all of its members are static.
     */
    private TmaEntityConditions() {
    }

    /**
     * Registers every entity condition this mod adds.
     */
    public static void register() {
        // Attack cooldown progress of a player.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("attack_cooldown_progress"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> entity instanceof class_1657 player
                        && ((Comparison) data.get("comparison"))
                        .compare(player.method_7261(0.0f),
                                data.getFloat("compare_to"))));

        // Brief post-hit invulnerability remaining.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("invulnerable_ticks"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(entity.field_6008, data.getInt("compare_to"))));

        // Hurt-tick countdown (the red flash after taking a hit).
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("hurt_time"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> entity instanceof class_1309 living
                        && ((Comparison) data.get("comparison"))
                        .compare(living.field_6235, data.getInt("compare_to"))));

        // Total damage taken in the last window (ticks).
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("recent_damage_taken"),
                new SerializableData()
                        .add("window_ticks", SerializableDataTypes.INT, 60)
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> entity instanceof class_1309 living
                        && ((Comparison) data.get("comparison"))
                        .compare(DamageHistoryTracker.sumWithin(living,
                                        data.getInt("window_ticks"),
                                        living.method_37908().method_8510(), false),
                                data.getFloat("compare_to"))));

        // Directional velocity along X/Y/Z.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("velocity"),
                new SerializableData()
                        .add("axis", AXIS)
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.DOUBLE),
                (data, entity) -> {
                    // Velocity is read again on every evaluation, so the condition reflects the
                    // entity's motion at the moment it is checked, not a cached value.
                    class_243 velocity = entity.method_18798();
                    // A switch expression over an enum has to be exhaustive, so adding a constant
                    // to Axis without adding a case here stops compilation instead of failing at
                    // runtime.
                    double value = switch ((Axis) data.get("axis")) {
                        // The three fields are used the same way in isMovingLoudly and glideRatio,
                        // where field_1352 and field_1350 form the horizontal part and field_1351
                        // the vertical part.
                        case X -> velocity.field_1352;
                        case Y -> velocity.field_1351;
                        case Z -> velocity.field_1350;
                    };
                    // The entity's value is the left operand and compare_to the right, so a
                    // greater-than comparison with compare_to 0.2 passes when the selected
                    // component is 0.3.
                    return ((Comparison) data.get("comparison"))
                            .compare(value, data.getDouble("compare_to"));
                }));

        // Pitch or yaw.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("look_angle"),
                new SerializableData()
                        .add("component", LOOK_COMPONENT)
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> {
                    // Any value other than PITCH selects method_36454, so YAW is the only other
                    // path; comparing with == is correct for enum constants. This code does not
                    // wrap or normalise the angle before comparing it.
                    float value = data.get("component") == LookComponent.PITCH
                            ? entity.method_36455() : entity.method_36454();
                    // A float angle is compared against a float compare_to, so an exact-equality
                    // comparison only passes when both values match bit for bit.
                    return ((Comparison) data.get("comparison"))
                            .compare(value, data.getFloat("compare_to"));
                }));

        // Whether a living entity is currently in a jump.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("is_jumping"),
                new SerializableData(),
                (data, entity) -> entity instanceof class_1309 living
                        && ((LivingEntityAccessor) living).tma$isJumping()));

        // A player statistic's current value.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("stat"),
                new SerializableData()
                        .add("stat", SerializableDataTypes.STAT)
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> entity instanceof class_3222 player
                        && ((Comparison) data.get("comparison"))
                        .compare(player.method_14248().method_15025(data.get("stat")),
                                data.getInt("compare_to"))));

        // Whether the entity has a power carrying the given tag.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("has_power_tag"),
                new SerializableData()
                        .add("tag", PowerTags.TAG_NAME)
                        .add("include_inactive", SerializableDataTypes.BOOLEAN, false),
                (data, entity) -> PowerTags.has(entity, data.getString("tag"),
                        data.getBoolean("include_inactive"))));

        // Whether a living entity is currently sleeping in a bed.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("is_sleeping"),
                new SerializableData(),
                (data, entity) -> entity instanceof class_1309 living
                        && living.method_6113()));

        // Whether the entity's most recent strike connected as a critical hit.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("last_hit_was_crit"),
                new SerializableData(),
                (data, entity) -> CritTracker.dealtCrit(entity)));

        // Whether the most recent strike taken landed as a critical hit.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("last_damage_was_crit"),
                new SerializableData(),
                (data, entity) -> CritTracker.tookCrit(entity)));

        // Whether a living entity is blocking.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("is_blocking"),
                new SerializableData(),
                (data, entity) -> entity instanceof class_1309 living
                        && living.method_6039()));

        // Crouch depth as recorded by CrouchDepthTracker.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("crouch_depth"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> entity instanceof class_1309 living
                        && ((Comparison) data.get("comparison"))
                        .compare(CrouchDepthTracker.get(living),
                                data.getFloat("compare_to"))));

        // Hunger exhaustion level of a player.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("exhaustion"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> {
                    // Exhaustion is read from the player's food data, so any entity that is not a
                    // class_1657 fails the condition.
                    if (!(entity instanceof class_1657 player)) return false;
                    // The food data object is then cast to the FoodDataAccessor mixin interface to
                    // read its exhaustion level. The cast only works if that mixin is applied to
                    // this object's class.
                    class_1702 hunger = player.method_7344();
                    // The exhaustion float from the accessor is the left operand and compare_to is
                    // the right.
                    return ((Comparison) data.get("comparison"))
                            .compare(((FoodDataAccessor) hunger).tma$getExhaustionLevel(),
                                    data.getFloat("compare_to"));
                }));

        // Progress of a player towards the next experience level.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("xp_progress"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> entity instanceof class_1657 player
                        && ((Comparison) data.get("comparison"))
                        .compare(player.field_7510,
                                data.getFloat("compare_to"))));

        // Base temperature of the biome at the entity's position.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("biome_temperature"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(entity.method_37908().method_23753(entity.method_24515()).comp_349()
                                .method_8712(), data.getFloat("compare_to"))));

        // Local difficulty at the entity's position.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("regional_difficulty"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(entity.method_37908().method_8404(entity.method_24515())
                                        .method_5457(),
                                data.getFloat("compare_to"))));

        // Has a target (actively targeting attack target OR has a remembered
        // attack target).
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("has_attack_target"),
                new SerializableData(),
                (data, entity) -> entity instanceof class_1308 mob
                        && hasAttackTarget(mob)));

        // Light level at the entity's eye position.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("light_at_eyes"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> {
                    // The eye position is a continuous vector, and method_49638 turns it into the
                    // block position that contains it. For example, eyes at y 64.6 sample the
                    // block at y 64.
                    class_2338 eyes = class_2338.method_49638(entity.method_33571());
                    // The light value is read from the entity's own world at that block and
                    // compared as an int against the int compare_to.
                    return ((Comparison) data.get("comparison"))
                            .compare(entity.method_37908().method_22339(eyes),
                                    data.getInt("compare_to"));
                }));

        // Reach of the entity's last attack.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("last_attack_reach"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.DOUBLE),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(AttackReachTracker.get(entity),
                                data.getDouble("compare_to"))));

        // Total damage blocked in the last window (ticks).
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("recent_damage_blocked"),
                new SerializableData()
                        .add("window_ticks", SerializableDataTypes.INT, 60)
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> entity instanceof class_1309 living
                        && ((Comparison) data.get("comparison"))
                        .compare(DamageHistoryTracker.sumWithin(living,
                                        data.getInt("window_ticks"),
                                        living.method_37908().method_8510(), true),
                                data.getFloat("compare_to"))));

        // Whether the entity's vibration cooldown is still running.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("vibration_on_cooldown"),
                new SerializableData(),
                (data, entity) -> VibrationCooldownTracker.get(entity) > 0));

        // True iff a player can land a critical hit right now.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("critical_hit_eligible"),
                new SerializableData(),
                (data, entity) -> entity instanceof class_1657 player
                        && player.method_7261(0.5F) > 0.9F
                        && player.field_6017 > 0.0F
                        && !player.method_24828()
                        && !player.method_6101()
                        && !player.method_5799()
                        && !player.method_6059(class_1294.field_5919)
                        && !player.method_5765()
                        && !player.method_5624()));

        // Age in ticks of any entity.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("projectile_age"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(entity.field_6012, data.getInt("compare_to"))));

        // Damage amount of the most recent hit.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("last_damage_amount"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(LastDamageTracker.getAmount(entity),
                                data.getFloat("compare_to"))));

        // The damage type id of the most recent hit.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("last_damage_type"),
                new SerializableData()
                        .add("value", SerializableDataTypes.STRING),
                (data, entity) -> LastDamageTracker.getType(entity)
                        .equals(data.getString("value"))));

        // Knockback recently taken, as recorded by KnockbackTracker.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("recent_knockback"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.DOUBLE),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(KnockbackTracker.get(entity),
                                data.getDouble("compare_to"))));

        // Ticks a player has spent airborne.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("time_airborne"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> entity instanceof class_1657 player
                        && ((Comparison) data.get("comparison"))
                        .compare(MovementStateTracker.getAirborneTicks(player),
                                data.getInt("compare_to"))));

        // Ticks the player has been sprinting.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("sprint_ticks"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> entity instanceof class_1657 player
                        && ((Comparison) data.get("comparison"))
                        .compare(MovementStateTracker.getSprintTicks(player),
                                data.getInt("compare_to"))));

        // Blocks of fluid above the entity's eyes while in water, capped at 16.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("submersion_depth"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(submersionDepth(entity),
                                data.getFloat("compare_to"))));

        // Horizontal velocity divided by vertical speed while gliding.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("glide_ratio"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> entity instanceof class_1309 living
                        && living.method_6128()
                        && ((Comparison) data.get("comparison"))
                        .compare(glideRatio(living), data.getFloat("compare_to"))));

        // Game ticks since this player last finished a meal.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("time_since_last_meal"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> entity instanceof class_1657 player
                        && ((Comparison) data.get("comparison"))
                        .compare(MealTracker.ticksSinceLastMeal(player,
                                        player.method_37908().method_8510()),
                                data.getInt("compare_to"))));

        // Distance from this entity to the nearest other player in the same world.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("distance_to_nearest_player"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.DOUBLE),
                (data, entity) -> {
                    // When no other player is in the world, the helper returns Double.MAX_VALUE. A
                    // less-than comparison then fails and a greater-than comparison passes.
                    double nearest = nearestOtherPlayerDistance(entity);
                    return ((Comparison) data.get("comparison"))
                            .compare(nearest, data.getDouble("compare_to"));
                }));

        // Redstone power received at the entity's block position.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("redstone_power"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(redstonePowerAtFeet(entity),
                                data.getInt("compare_to"))));

        // Current moon phase of the entity's world.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("moon_phase"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.INT),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(entity.method_37908().method_8597()
                                        .method_28531(entity.method_37908().method_8532()),
                                data.getInt("compare_to"))));

        // Slipperiness of the block affecting the entity's movement, with
        // ModifySlipperinessPower applied.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("friction"),
                new SerializableData()
                        .add("comparison", ApoliDataTypes.COMPARISON)
                        .add("compare_to", SerializableDataTypes.FLOAT),
                (data, entity) -> ((Comparison) data.get("comparison"))
                        .compare(friction(entity), data.getFloat("compare_to"))));

        // Whether the entity moves fast on the ground without crouching.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("is_moving_loudly"),
                new SerializableData(),
                (data, entity) -> isMovingLoudly(entity)));

        // Whether an item on the player is currently on cooldown, optionally comparing the
        // remaining ticks. With no comparison it reads "on cooldown at all", so
        // item_on_cooldown(item: "minecraft:ender_pearl") gates a power on the
        // pearl still recharging.
        register(new ConditionFactory<class_1297>(
                TooManyAttributes.id("item_on_cooldown"),
                new SerializableData()
                        .add("item", SerializableDataTypes.ITEM, null)
                        .add("slot", VanillaSlot.DATA_TYPE, VanillaSlot.MAINHAND)
                        .add("comparison", ApoliDataTypes.COMPARISON, null)
                        .add("compare_to", SerializableDataTypes.INT, 0),
                (data, entity) -> {
                    // Item cooldowns are looked up per player, so non-players fail outright.
                    if (!(entity instanceof class_1657 player)) return false;
                    // item is optional and defaults to null. A null filter is passed to
                    // TmaItemCooldowns.resolve as is, together with slot, which defaults to
                    // MAINHAND.
                    class_1792 filter = data.get("item");
                    // resolve can return null, and the next step must handle that before asking
                    // for ticks.
                    class_1792 item = TmaItemCooldowns.resolve(player, filter,
                            data.get("slot"));
                    // A null item counts as 0 remaining ticks, so under the default check it reads
                    // as not on cooldown.
                    int remaining = item == null ? 0 : TmaItemCooldowns.ticksRemaining(player, item);
                    // comparison defaults to null rather than to a Comparison value, and that null
                    // is what separates the two modes below.
                    Comparison comparison = data.get("comparison");
                    // With no comparison the result is simply remaining > 0. With one, compare_to
                    // (default 0) is the right operand, so a less-than comparison with compare_to
                    // 20 passes when 12 ticks remain. Even a null item is compared as 0 in this
                    // mode.
                    return comparison == null ? remaining > 0
                            : comparison.compare(remaining, data.getInt("compare_to"));
                }));
    }

    /**
     * Whether the mob is actively targeting an attacker, or still remembers one. Function
     * used by the has_attack_target entity_condition.
     */
    public static boolean hasAttackTarget(class_1308 mob) {
        // A current target from method_5968 short-circuits, so the brain memory lookup below only
        // runs when that returns null.
        if (mob.method_5968() != null) return true;
        // Otherwise the mob falls back to its brain memory for class_4140.field_22355. An empty
        // Optional means no remembered target, so the method returns false.
        return mob.method_18868().method_18904(class_4140.field_22355).isPresent();
    }

    /**
     * Reads the slipperiness of the block affecting the entity's movement, then applies
     * any active {@code modify_slipperiness} power.
     */
    public static float friction(class_1297 entity) {
        // The block position is fetched once through the EntityAccessor mixin. The same position
        // is used both to read the base value and to test each power, which keeps the two in step.
        class_2338 walkingSource = ((EntityAccessor) entity).tma$getBlockPosBelowThatAffectsMyMovement();
        // Goes from block state to block to method_9499, which gives the unmodified slipperiness
        // used as the starting value.
        float base = entity.method_37908().method_8320(walkingSource).method_26204().method_9499();
        // Starts from base and applies the modifiers of the entity's ModifySlipperinessPower
        // instances whose doesApply accepts this world and position. With no matching power, the
        // base value comes back.
        return PowerHolderComponent.modify(entity, ModifySlipperinessPower.class,
                base, p -> p.doesApply(entity.method_37908(), walkingSource));
    }

    /**
     * Whether the entity is moving horizontally above 0.15 blocks per tick while on the
     * ground and not crouching.
     */
    public static boolean isMovingLoudly(class_1297 entity) {
        // The crouch check runs first, so a crouching entity is never loud at any speed.
        if (entity.method_18276()) return false;
        // Velocity is read once so that both horizontal components come from the same vector.
        class_243 v = entity.method_18798();
        // Horizontal speed ignores the vertical component, so falling or jumping alone never
        // counts. For example, velocity (0.1, -0.5, 0.1) gives sqrt(0.02), about 0.141, which is
        // below the threshold.
        double horizontal = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        // The threshold is strict and ground contact is required too. At (0.2, 0, 0) the speed is
        // 0.2, so the result is true on the ground and false in the air.
        return horizontal > 0.15 && entity.method_24828();
    }

    /**
     * Scans every player in the entity's world in turn and keeps the smallest method_5739
     * distance, so the cost grows with the player count on each evaluation.
     */
    public static double nearestOtherPlayerDistance(class_1297 entity) {
        // Double.MAX_VALUE is the value for no result. It comes back unchanged when the world
        // holds no player other than the entity itself.
        double best = Double.MAX_VALUE;
        for (class_1657 other : entity.method_37908().method_18456()) {
            // The reference check skips the entity itself when it is a player, so a player never
            // measures a distance of zero to themselves.
            if (other == entity) continue;
            // Math.min keeps the running minimum. If two other players are 8 and 3 blocks away,
            // the result is 3 whatever order the list is in.
            best = Math.min(best, other.method_5739(entity));
        }
        return best;
    }

    /**
     * Delegates to TmaBlockConditions.redstonePower at the entity's block position, in RECEIVED
     * mode, with null as the last argument.
     */
    public static int redstonePowerAtFeet(class_1297 entity) {
        return TmaBlockConditions.redstonePower(entity.method_37908(),
                entity.method_24515(), TmaBlockConditions.RedstoneMode.RECEIVED, null);
    }

    /**
     * @return the finite distance, or {@code -1} when no death is remembered in this dimension
     */
    public static double lastDeathDistance(class_1657 player) {
        // method_43122 yields an Optional position. The filter keeps it only when its dimension
        // key equals the player's current world key. The map then takes the square root of
        // method_19770 to get a straight-line distance: a point 3 blocks east and 4 north at the
        // same height gives sqrt(9+16) = 5. An empty or filtered-out Optional becomes -1.0, so any
        // negative result means no usable position.
        return player.method_43122()
                .filter(pos -> pos.method_19442() == player.method_37908().method_27983())
                .map(pos -> Math.sqrt(pos.method_19446().method_19770(player.method_19538())))
                .orElse(-1.0);
    }

    /**
     * Horizontal velocity divided by the absolute vertical speed. Returns a large number when
     * the vertical speed is near zero.
     */
    public static float glideRatio(class_1309 entity) {
        // Velocity is read once so that both the horizontal and the vertical parts come from the
        // same vector.
        class_243 v = entity.method_18798();
        // Horizontal speed combines only the X and Z components.
        double horizontal = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        // The absolute value makes climbing and descending at the same rate give the same ratio.
        double descent = Math.abs(v.field_1351);
        // Below 0.0001 the division is skipped so it never divides by zero or by a tiny number.
        // horizontal times 1000 stands in for the ratio instead, so horizontal 1.5 gives 1500 and
        // a fully stopped entity gives 0.
        if (descent < 0.0001) return (float) horizontal * 1000.0F;
        // Normal case: velocity (0.6, -0.2, 0.8) gives horizontal 1.0 and descent 0.2, so the
        // ratio is about 5.0.
        return (float) (horizontal / descent);
    }

    /**
     * Counts the fluid blocks from the entity's eyes upward. Returns {@code 0} when the
     * entity is not in water, and caps the search at 16 blocks.
     */
    public static float submersionDepth(class_1297 entity) {
        // An entity that is not in water returns 0 without scanning any blocks.
        if (!entity.method_5799()) return 0;
        // Starts at the block containing the eyes. method_25503 makes a mutable copy, so the loop
        // can move the cursor in place on each step.
        class_2338.class_2339 cursor = class_2338.method_49638(entity.method_33571()).method_25503();
        // depth counts fluid blocks found so far, starting from the eye block itself.
        int depth = 0;
        // The cap keeps the loop to at most 16 steps. A column of 20 fluid blocks above the eyes
        // still reports 16.
        int cap = 16;
        // The loop ends either on the cap or on the first block without fluid, whichever comes
        // first.
        while (depth < cap) {
            // Stops at the first block whose fluid state is empty. If the entity is in water but
            // the eye block itself has no fluid, the result is 0. Eyes in the top fluid block with
            // air above give 1.
            if (entity.method_37908().method_8316(cursor).method_15769()) break;
            // The cursor moves up one block and then the count goes up, so each fluid block found
            // is counted exactly once.
            cursor.method_10100(0, 1, 0);
            depth++;
        }
        // The int count widens to float on return, which matches the float compare_to of the
        // submersion_depth condition.
        return depth;
    }

    /**
     * Every condition is registered through here, under the factory's own serializer id. The
     * string passed to TooManyAttributes.id is therefore the name that data uses to refer to the
     * condition.
     */
    private static void register(ConditionFactory<class_1297> factory) {
        class_2378.method_10230(ApoliRegistries.ENTITY_CONDITION, factory.getSerializerId(), factory);
    }
}
