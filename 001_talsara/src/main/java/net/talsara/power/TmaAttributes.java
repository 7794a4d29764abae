/*
 * Defines the mod's player attributes and keeps them filled with live readings of player, world,
 * tracker and integration state. Each attribute field is built by define, which also appends an
 * Entry pairing the attribute with a function of the player. That list drives both register, which
 * adds each attribute to the registry under an id cut from its translation key, and sync, which
 * evaluates every function against one player and stores the result as the attribute's base value.
 * DRAG is built directly, so register adds it by hand and sync never touches it.
 */
package net.talsara.power;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1329;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_7923;
import net.talsara.TooManyAttributes;
import net.talsara.compat.hcr.HcrCompat;
import net.talsara.compat.svc.SvcCompat;
import net.talsara.mixin.FoodDataAccessor;
import net.talsara.mixin.LivingEntityAccessor;
import net.talsara.tracking.AttackReachTracker;
import net.talsara.tracking.BroadcastTracker;
import net.talsara.tracking.CrouchDepthTracker;
import net.talsara.tracking.DamageHistoryTracker;
import net.talsara.tracking.DeafenTracker;
import net.talsara.tracking.KnockbackTracker;
import net.talsara.tracking.LastDamageTracker;
import net.talsara.tracking.MealTracker;
import net.talsara.tracking.MovementStateTracker;
import net.talsara.tracking.MuteTracker;
import net.talsara.tracking.VibrationCooldownTracker;
import net.talsara.tracking.VoiceChatTracker;

/**
 * Custom attributes mirroring player and world state. {@link #sync(class_1657)} writes each
 * computed value as the attribute's base value; no modifiers are added.
 *
 * <p>Each {@link #define} call adds its attribute to {@link #ENTRIES}; {@link #register()} and
 * {@link #sync(class_1657)} iterate that list, so a new attribute is a single {@link #define} call.
 */
public final class TmaAttributes {

    /** Attribute paired with the supplier that computes its current value for a player. */
    public static final class Entry {
        /**
         * Set once by the constructor; it is the same instance held by the matching public static
         * field.
         */
        public final class_1320 attribute;
        /**
         * Evaluated by sync on every call; boolean readings are returned as 1 or 0 and the rest as
         * raw doubles.
         */
        public final ToDoubleFunction<class_1657> valueFn;

        Entry(class_1320 attribute, ToDoubleFunction<class_1657> valueFn) {
            this.attribute = attribute;
            this.valueFn = valueFn;
        }
    }

    /** Every attribute created through {@link #define}; {@link #register()} registers them and
     *  {@link #sync(class_1657)} mirrors them. */
    public static final List<Entry> ENTRIES = new ArrayList<>();

    // --- Combat / state ---
    public static final class_1320 ATTACK_COOLDOWN_PROGRESS = define("attack_cooldown_progress", 0, 0, 1,
            p -> p.method_7261(0.0f));
    public static final class_1320 HURT_TIME = define("hurt_time", 0, 0, 40,
            p -> p.field_6235);
    public static final class_1320 INVULNERABLE_TICKS = define("invulnerable_ticks", 0, 0, 40,
            p -> p.field_6008);
    /**
     * The three velocity entries split one vector into its x, y and z components, and each is
     * given a range of -16 to 16.
     */
    public static final class_1320 VELOCITY_X = define("velocity_x", 0, -16, 16,
            p -> p.method_18798().field_1352);
    public static final class_1320 VELOCITY_Y = define("velocity_y", 0, -16, 16,
            p -> p.method_18798().field_1351);
    public static final class_1320 VELOCITY_Z = define("velocity_z", 0, -16, 16,
            p -> p.method_18798().field_1350);
    /**
     * Pitch and yaw use method references on the entity class, so they apply to the player as a
     * subtype.
     */
    public static final class_1320 LOOK_PITCH = define("look_pitch", 0, -90, 90,
            class_1297::method_36455);
    public static final class_1320 LOOK_YAW = define("look_yaw", 0, -180, 180,
            class_1297::method_36454);
    /**
     * The accessor mixin exposes the jumping flag, which is turned into 1 or 0 like the other
     * boolean entries.
     */
    public static final class_1320 IS_JUMPING = define("is_jumping", 0, 0, 1,
            p -> ((LivingEntityAccessor) p).tma$isJumping() ? 1 : 0);
    public static final class_1320 CROUCH_DEPTH = define("crouch_depth", 0, 0, 1,
            CrouchDepthTracker::get);
    /**
     * Exhaustion is read through an accessor cast on the food data object returned by method_7344.
     */
    public static final class_1320 EXHAUSTION = define("exhaustion", 0, 0, 40,
            p -> ((FoodDataAccessor) p.method_7344()).tma$getExhaustionLevel());
    public static final class_1320 XP_PROGRESS = define("xp_progress", 0, 0, 1,
            p -> p.field_7510);

    // --- Environment ---
    public static final class_1320 BIOME_TEMPERATURE = define("biome_temperature", 0, -2, 2,
            p -> p.method_37908().method_23753(p.method_24515()).comp_349().method_8712());
    public static final class_1320 REGIONAL_DIFFICULTY = define("regional_difficulty", 0, 0, 6.75f,
            p -> p.method_37908().method_8404(p.method_24515()).method_5457());
    public static final class_1320 LIGHT_AT_EYES = define("light_at_eyes", 0, 0, 15,
            p -> p.method_37908().method_22339(class_2338.method_49638(p.method_33571())));
    public static final class_1320 LAST_ATTACK_REACH = define("last_attack_reach", 0, 0, 32,
            AttackReachTracker::get);
    /**
     * Both recent-damage entries call sumWithin with a window of 60 and the world's current
     * method_8510 value. Only the final boolean differs: false here and true in the blocked
     * variant.
     */
    public static final class_1320 RECENT_DAMAGE_TAKEN = define("recent_damage_taken", 0, 0, 2048,
            p -> DamageHistoryTracker.sumWithin(p, 60, p.method_37908().method_8510(), false));
    public static final class_1320 RECENT_DAMAGE_BLOCKED = define("recent_damage_blocked", 0, 0, 2048,
            p -> DamageHistoryTracker.sumWithin(p, 60, p.method_37908().method_8510(), true));
    public static final class_1320 VIBRATION_COOLDOWN = define("vibration_cooldown", 0, 0, 2400,
            VibrationCooldownTracker::get);
    /**
     * Derived from the same tracker value as VIBRATION_COOLDOWN. Any positive count yields 1, so a
     * reading of 35 gives 1 and a reading of 0 gives 0.
     */
    public static final class_1320 VIBRATION_ON_COOLDOWN = define("vibration_on_cooldown", 0, 0, 1,
            p -> VibrationCooldownTracker.get(p) > 0 ? 1 : 0);

    public static final class_1320 IS_BLOCKING = define("is_blocking", 0, 0, 1,
            p -> p.method_6039() ? 1 : 0);
    /**
     * All these checks must hold. A positive fall distance alone is not enough.
     */
    public static final class_1320 CRITICAL_HIT_ELIGIBLE = define("critical_hit_eligible", 0, 0, 1,
            p -> (p.method_7261(0.5f) > 0.9f && p.field_6017 > 0.0f && !p.method_24828() && !p.method_6101()
                    && !p.method_5799() && !p.method_6059(class_1294.field_5919) && !p.method_5765() && !p.method_5624()) ? 1 : 0);
    public static final class_1320 LAST_DAMAGE_AMOUNT = define("last_damage_amount", 0, 0, 2048,
            LastDamageTracker::getAmount);
    public static final class_1320 RECENT_KNOCKBACK = define("recent_knockback", 0, 0, 16,
            KnockbackTracker::get);
    public static final class_1320 TIME_AIRBORNE = define("time_airborne", 0, 0, 72000,
            MovementStateTracker::getAirborneTicks);
    public static final class_1320 SPRINT_TICKS = define("sprint_ticks", 0, 0, 72000,
            MovementStateTracker::getSprintTicks);
    public static final class_1320 SUBMERSION_DEPTH = define("submersion_depth", 0, 0, 16,
            TmaEntityConditions::submersionDepth);
    /**
     * glideRatio is called only while method_6128 is true; otherwise the entry reports 0 without
     * evaluating it.
     */
    public static final class_1320 GLIDE_RATIO = define("glide_ratio", 0, 0, 1000,
            p -> p.method_6128() ? TmaEntityConditions.glideRatio(p) : 0);
    /**
     * Math.min caps the tracker result at the same 1_000_000_000 used as max, so a reading of
     * 2_000_000_000 ticks is stored as 1_000_000_000.
     */
    public static final class_1320 TIME_SINCE_LAST_MEAL = define("time_since_last_meal", 0, 0, 1_000_000_000,
            p -> Math.min(1_000_000_000, MealTracker.ticksSinceLastMeal(p, p.method_37908().method_8510())));
    public static final class_1320 DISTANCE_TO_NEAREST_PLAYER = define("distance_to_nearest_player", 0, 0, 1_000_000,
            TmaEntityConditions::nearestOtherPlayerDistance);
    /**
     * Default and minimum are both -1, so the attribute starts at -1 before the first sync and its
     * range admits that value.
     */
    public static final class_1320 LAST_DEATH_DISTANCE = define("last_death_distance", -1, -1, 100_000_000,
            TmaEntityConditions::lastDeathDistance);
    public static final class_1320 REDSTONE_POWER = define("redstone_power", 0, 0, 15,
            TmaEntityConditions::redstonePowerAtFeet);
    /**
     * The phase comes from the dimension type, given the world's method_8532 value.
     */
    public static final class_1320 MOON_PHASE = define("moon_phase", 0, 0, 7,
            p -> p.method_37908().method_8597().method_28531(p.method_37908().method_8532()));
    /**
     * The default of 0.6 is the base value until a sync writes a computed one.
     */
    public static final class_1320 FRICTION = define("friction", 0.6, 0, 2,
            TmaEntityConditions::friction);
    public static final class_1320 IS_MOVING_LOUDLY = define("is_moving_loudly", 0, 0, 1,
            p -> TmaEntityConditions.isMovingLoudly(p) ? 1 : 0);
    /**
     * Looks up the remaining cooldown ticks for the item of the stack returned by method_6047.
     */
    public static final class_1320 MAINHAND_COOLDOWN = define("mainhand_cooldown", 0, 0, 1_000_000_000,
            p -> TmaItemCooldowns.ticksRemaining(p, p.method_6047().method_7909()));

    // --- Voice chat integration ---
    public static final class_1320 VOICE_INSTALLED = define("voice_installed", 0, 0, 1,
            p -> (SvcCompat.isLoaded() && VoiceChatTracker.isInstalled(p.method_5667())) ? 1 : 0);
    /**
     * The voice entries from VOICE_INSTALLED through IN_VOICE_GROUP check SvcCompat.isLoaded
     * first. Because && short-circuits, VoiceChatTracker is not queried when that check returns
     * false.
     */
    public static final class_1320 VOICE_MIC_DISABLED = define("voice_mic_disabled", 0, 0, 1,
            p -> (SvcCompat.isLoaded() && VoiceChatTracker.isMicDisabled(p.method_5667())) ? 1 : 0);
    public static final class_1320 IS_TALKING = define("is_talking", 0, 0, 1,
            p -> (SvcCompat.isLoaded() && VoiceChatTracker.isTalking(p.method_5667())) ? 1 : 0);
    public static final class_1320 IS_WHISPERING_VOICE = define("is_whispering_voice", 0, 0, 1,
            p -> (SvcCompat.isLoaded() && VoiceChatTracker.isWhispering(p.method_5667())) ? 1 : 0);
    public static final class_1320 IN_VOICE_GROUP = define("in_voice_group", 0, 0, 1,
            p -> (SvcCompat.isLoaded() && VoiceChatTracker.isInGroup(p.method_5667())) ? 1 : 0);
    /**
     * Unlike the entries above, the broadcast, mute and deafen readings have no SvcCompat gate and
     * query their trackers directly with the player's method_5667 value.
     */
    public static final class_1320 IS_BROADCASTING_VOICE = define("is_broadcasting_voice", 0, 0, 1,
            p -> BroadcastTracker.isActive(p.method_5667()) ? 1 : 0);
    public static final class_1320 IS_MUTED_VOICE = define("is_muted_voice", 0, 0, 1,
            p -> MuteTracker.isMuted(p.method_5667()) ? 1 : 0);
    public static final class_1320 IS_DEAFENED_VOICE = define("is_deafened_voice", 0, 0, 1,
            p -> DeafenTracker.isDeafened(p.method_5667()) ? 1 : 0);

    // --- Hardcore Revival integration ---
    /** 1 when the player is currently downed under the Hardcore Revival integration, else 0. */
    public static final class_1320 IS_DOWNED = define("is_downed", 0, 0, 1,
            p -> (HcrCompat.isLoaded() && HcrCompat.isDowned(p)) ? 1 : 0);

    // --- Attributes not mirrored by sync() ---
    /** Drag attribute; registered alongside the others but not part of {@link #ENTRIES}. */
    public static final class_1320 DRAG = new class_1329("attribute.too-many-attributes.drag", 0.98D, 0.0D, 1.0D)
            .method_26829(true);

    /**
     * Private, so the class serves only as a static holder.
     */
    private TmaAttributes() {
    }

    /**
     * Called from the field initializers above. Each call appends to ENTRIES, which adds one more
     * attribute to both registration and sync.
     */
    private static class_1320 define(String path, double defaultValue, double min, double max,
            ToDoubleFunction<class_1657> valueFn) {
        // Every key gets the attribute.too-many-attributes. prefix, which idOf later strips to
        // produce the registry id.
        class_1320 attribute = new class_1329(
                "attribute.too-many-attributes." + path, defaultValue, min, max)
                        .method_26829(true);
        // ENTRIES is declared above every define call. Static initializers run in textual order,
        // so a list declared below them would still be null here.
        ENTRIES.add(new Entry(attribute, valueFn));
        // Returning the same object lets the public field and the Entry share one attribute
        // instance.
        return attribute;
    }

    public static void register() {
        // Registers in ENTRIES order, which is the order of the define calls.
        for (Entry e : ENTRIES) {
            // Example: the key attribute.too-many-attributes.hurt_time yields hurt_time, which is
            // then passed to TooManyAttributes.id.
            class_2378.method_10230(class_7923.field_41190, 
                    TooManyAttributes.id(idOf(e.attribute)), e.attribute);
        }
        // Custom attributes not driven by sync() — registered identically, just not mirrored.
        class_2378.method_10230(class_7923.field_41190, TooManyAttributes.id("drag"), DRAG);
    }

    /** Derives an entry's registry id from its attribute's translation key, so renaming the string
     *  passed to {@link #define} keeps the id in sync automatically — no need to repeat it. */
    private static String idOf(class_1320 attribute) {
        String descriptionId = attribute.method_26830();
        // Assumes the key starts with the prefix that define adds. substring only drops that many
        // leading characters and does not check what they are.
        return descriptionId.substring("attribute.too-many-attributes.".length());
    }

    /** Writes every entry's freshly-computed value onto the given player as its base value. */
    public static void sync(class_1657 player) {
        for (Entry e : ENTRIES) {
            // When method_5996 returns null for an attribute, that entry is skipped and the loop
            // moves on.
            class_1324 instance = player.method_5996(e.attribute);
            if (instance != null) {
                // The function runs fresh on every sync, so the base value is a snapshot of state
                // at that moment and stays unchanged until the next call.
                instance.method_6192(e.valueFn.applyAsDouble(player));
            }
        }
    }
}
