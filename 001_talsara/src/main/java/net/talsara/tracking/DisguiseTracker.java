/*
 * Maps real entities to disguises and turns them into packets for viewers. disguise builds a
 * shadow of the requested type with the real entity's id and UUID, stores it and resends the
 * entity to its current viewers; undisguise and expiry in tick remove it and resend the same way.
 * sendPairing emits the shadow's spawn, data, head rotation and equipment, plus link packets for
 * the real entity, and passes decides which later packets still go out. Each disguise caches one
 * condition answer per viewer, which tick clears and re-evaluates every ten counted ticks when
 * recheck is on.
 */
package net.talsara.tracking;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2616;
import net.minecraft.class_2663;
import net.minecraft.class_2684;
import net.minecraft.class_2716;
import net.minecraft.class_2726;
import net.minecraft.class_2739;
import net.minecraft.class_2740;
import net.minecraft.class_2743;
import net.minecraft.class_2744;
import net.minecraft.class_2752;
import net.minecraft.class_2775;
import net.minecraft.class_2777;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3545;
import net.minecraft.class_8043;
import net.minecraft.class_8143;
import net.minecraft.server.MinecraftServer;
import net.talsara.mixin.ChunkMapAccessor;

/**
 * Entities shown to viewers as a different entity type. The disguise is a shadow entity that
 * is created but never added to the world, so it exists only as packets. It shares the real
 * entity's id and UUID, which is how the client ties it to the real entity.
 */
public final class DisguiseTracker {

    private static final class Disguise {
        final class_1297 entity;
        /**
         * Never added to a level; its position is refreshed from the real entity every time
         * pairing is sent.
         */
        final class_1297 shadow;
        // (viewer, the real entity) -> shown the disguise. Null means everyone.
        final Predicate<class_3545<class_1297, class_1297>> viewerCondition;
        /**
         * Only has an effect when a viewer condition is set.
         */
        final boolean recheck;
        /**
         * -1 means no limit; otherwise the ticks remaining.
         */
        int ticksLeft;
        /**
         * Viewer UUID to cached condition answer, filled lazily by allowed.
         */
        final Map<UUID, Boolean> allowed = new HashMap<>();
        /**
         * Counts only ticks on which a recheck could run, so the first recheck comes on the tenth
         * such tick.
         */
        int age;

        Disguise(class_1297 entity, class_1297 shadow,
                 Predicate<class_3545<class_1297, class_1297>> viewerCondition,
                 boolean recheck, int ticks) {
            this.entity = entity;
            this.shadow = shadow;
            this.viewerCondition = viewerCondition;
            this.recheck = recheck;
            this.ticksLeft = ticks;
        }
    }

    private static final Map<class_1297, Disguise> DISGUISES = new HashMap<>();

    /** How often viewer conditions are re-evaluated, in ticks. */
    private static final int RECHECK_TICKS = 10;

    private DisguiseTracker() {}

    public static boolean disguise(class_1297 entity, class_1299<?> type,
                                   Predicate<class_3545<class_1297, class_1297>> viewerCondition,
                                   boolean recheck, int ticks) {
        if (!(entity.method_37908() instanceof class_3218 level)) return false;
        // The type field_6097 is refused and returns false, like the other failures.
        if (type == class_1299.field_6097) return false;

        class_1297 shadow = type.method_5883(level);
        if (shadow == null) return false;
        // Copying the numeric id and UUID is what lets the shadow's packets address the real
        // entity.
        shadow.method_5838(entity.method_5628());
        shadow.method_5826(entity.method_5667());

        // A second call replaces any earlier disguise for the entity; ticks of 0 or less become
        // -1, which never expires.
        DISGUISES.put(entity, new Disguise(entity, shadow, viewerCondition, recheck, ticks <= 0 ? -1 : ticks));
        resendToViewers(entity);
        return true;
    }

    public static void undisguise(class_1297 entity) {
        if (DISGUISES.remove(entity) != null) resendToViewers(entity);
    }

    public static void tick(MinecraftServer server) {
        Iterator<Disguise> iterator = DISGUISES.values().iterator();
        List<class_1297> expired = new ArrayList<>();
        while (iterator.hasNext()) {
            Disguise disguise = iterator.next();
            // Entities for which method_31481 holds are dropped without a resend.
            if (disguise.entity.method_31481()) {
                iterator.remove();
                continue;
            }
            // Example: ticks 3 counts down to 2, then 1, then 0 on the third call and expires; -1
            // fails the > 0 test and never changes.
            if (disguise.ticksLeft > 0 && --disguise.ticksLeft == 0) {
                iterator.remove();
                expired.add(disguise.entity);
                continue;
            }
            if (disguise.recheck && disguise.viewerCondition != null
                    && ++disguise.age % RECHECK_TICKS == 0) {
                recheck(disguise);
            }
        }
        // Resends run after the loop, once the expired disguises are already gone from the map.
        for (class_1297 entity : expired) resendToViewers(entity);
    }

    public static void clear() {
        DISGUISES.clear();
    }

    public static boolean appliesTo(class_1297 entity, class_3222 viewer) {
        Disguise disguise = DISGUISES.get(entity);
        return disguise != null && allowed(disguise, viewer);
    }

    public static boolean isDisguised(class_1297 entity) {
        return DISGUISES.containsKey(entity);
    }

    /**
     * The packets that make up the disguise, sent in place of the entity's own pairing
     * packets.
     */
    public static void sendPairing(class_1297 entity, Consumer<class_2596<class_2602>> sender) {
        // Call only while isDisguised is true, because the result is used without a null check.
        Disguise disguise = DISGUISES.get(entity);

        class_1297 shadow = disguise.shadow;
        // Position, rotation and velocity are copied so the disguise starts exactly where
        // the entity is.
        shadow.method_5808(entity.method_23317(), entity.method_23318(), entity.method_23321(),
                entity.method_36454(), entity.method_36455());
        shadow.method_5847(entity.method_5791());
        shadow.method_18799(entity.method_18798());

        sender.accept(shadow.method_18002());
        List<class_2945.class_7834<?>> data = shadow.method_5841().method_46357();
        if (data != null) sender.accept(new class_2739(entity.method_5628(), data));
        // Head yaw is scaled to 256 steps per full turn, so 90 degrees gives 64.
        sender.accept(new class_2726(shadow, (byte) class_3532.method_15375(entity.method_5791() * 256.0F / 360.0F)));

        // Equipment is only shown when both the entity and the disguise are living.
        if (showsEquipment(disguise)) {
            List<Pair<class_1304, class_1799>> equipment = new ArrayList<>();
            for (class_1304 slot : class_1304.values()) {
                // showsEquipment has already checked that the entity is a class_1309, which this
                // cast relies on.
                class_1799 stack = ((class_1309) entity).method_6118(slot);
                if (!stack.method_7960()) equipment.add(Pair.of(slot, stack.method_7972()));
            }
            if (!equipment.isEmpty()) sender.accept(new class_2744(entity.method_5628(), equipment));
        }

        // These packets are built from the real entity and its vehicle, not from the shadow.
        if (!entity.method_5685().isEmpty()) sender.accept(new class_2752(entity));
        if (entity.method_5765()) sender.accept(new class_2752(entity.method_5854()));
    }

    public static boolean passes(class_1297 entity, class_2596<?> packet) {
        // Equipment updates pass only while a disguise exists and both sides are class_1309. Every
        // type not listed below returns false.
        if (packet instanceof class_2744) {
            Disguise disguise = DISGUISES.get(entity);
            return disguise != null && showsEquipment(disguise);
        }
        // Everything else is about the entity itself, not the thing it claims to be.
        return packet instanceof class_2684
                || packet instanceof class_2777
                || packet instanceof class_2726
                || packet instanceof class_2743
                || packet instanceof class_2616
                || packet instanceof class_2663
                || packet instanceof class_8043
                || packet instanceof class_8143
                || packet instanceof class_2752
                || packet instanceof class_2740
                || packet instanceof class_2775
                || packet instanceof class_2716;
    }

    private static boolean showsEquipment(Disguise disguise) {
        return disguise.shadow instanceof class_1309 && disguise.entity instanceof class_1309;
    }

    private static boolean allowed(Disguise disguise, class_3222 viewer) {
        // With no condition every viewer sees the disguise and nothing is cached.
        if (disguise.viewerCondition == null) return true;
        // The first call for a viewer UUID tests the condition with (viewer, real entity), and the
        // answer is reused until recheck clears the map.
        return disguise.allowed.computeIfAbsent(viewer.method_5667(),
                uuid -> disguise.viewerCondition.test(
                        new class_3545<>(viewer, disguise.entity))).booleanValue();
    }

    /**
     * Re-evaluates the viewer condition for every current viewer and resends the entity to
     * those whose answer changed.
     */
    private static void recheck(Disguise disguise) {
        TmaTrackedEntity tracked = tracked(disguise.entity);
        // Without a tracked entry there are no viewers to compare against, and the cache is left
        // as it is.
        if (tracked == null) return;

        // The snapshot lets each current viewer's new answer be compared with the old one. Viewers
        // with no earlier answer are evaluated but not resent, and answers for viewers no longer
        // listed are dropped.
        Map<UUID, Boolean> before = new HashMap<>(disguise.allowed);
        disguise.allowed.clear();
        for (class_3222 viewer : tracked.tma$viewers()) {
            Boolean was = before.get(viewer.method_5667());
            boolean now = allowed(disguise, viewer);
            // Example: a viewer cached as true whose condition now fails gets the entity resent.
            if (was != null && was != now) tracked.tma$resend(viewer);
        }
    }

    private static void resendToViewers(class_1297 entity) {
        TmaTrackedEntity tracked = tracked(entity);
        if (tracked == null) return;
        // Every current viewer gets a resend, whatever its condition answer.
        for (class_3222 viewer : tracked.tma$viewers()) tracked.tma$resend(viewer);
    }

    private static TmaTrackedEntity tracked(class_1297 entity) {
        if (!(entity.method_37908() instanceof class_3218 level)) return null;
        // Looks the entity up by numeric id in the chunk map's entity map; null when the level is
        // not a class_3218 or the entry is not a TmaTrackedEntity.
        Object tracked = ((ChunkMapAccessor) level.method_14178().field_17254).tma$getEntityMap().get(entity.method_5628());
        return tracked instanceof TmaTrackedEntity t ? t : null;
    }
}
