/*
 * Tracks crits from both sides of a hit. A melee attack goes through beginAttack, any markCrit
 * calls, then endAttack, which moves the pending flag into the dealt map. Arrow hits and
 * recordTaken write their results directly, and a victim's flag is set as soon as markCrit runs.
 */
package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;

/**
 * Remembers, per attacker and per victim, whether the most recent attack counted as a crit,
 * keyed by entity UUID.
 */
public final class CritTracker {

    private static final Map<UUID, Boolean> DEALT = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> TAKEN = new ConcurrentHashMap<>();
    /** Per-attacker scratch slot during an in-progress attack. */
    private static final Map<UUID, Boolean> PENDING = new ConcurrentHashMap<>();

    private CritTracker() {}

    public static void beginAttack(class_1297 attacker) {
        PENDING.put(attacker.method_5667(), Boolean.FALSE);
    }

    public static void markCrit(class_1297 attacker, class_1297 victim) {
        PENDING.put(attacker.method_5667(), Boolean.TRUE);
        // markCrit only ever sets the victim's flag to true; only recordArrowHit, recordTaken or
        // forget can change it afterwards.
        if (victim != null) TAKEN.put(victim.method_5667(), Boolean.TRUE);
    }

    public static void endAttack(class_1297 attacker) {
        Boolean pending = PENDING.remove(attacker.method_5667());
        // A missing pending entry, as when endAttack runs without beginAttack, records false
        // rather than keeping an older value.
        DEALT.put(attacker.method_5667(), pending != null && pending);
    }

    public static void recordArrowHit(class_1297 shooter, class_1297 victim, boolean crit) {
        if (shooter != null) DEALT.put(shooter.method_5667(), crit);
        if (victim != null) TAKEN.put(victim.method_5667(), crit);
    }

    /** Records only the victim's side of a hit. */
    public static void recordTaken(class_1297 victim, boolean crit) {
        TAKEN.put(victim.method_5667(), crit);
    }

    public static boolean dealtCrit(class_1297 attacker) {
        return DEALT.getOrDefault(attacker.method_5667(), Boolean.FALSE);
    }

    public static boolean tookCrit(class_1297 victim) {
        return TAKEN.getOrDefault(victim.method_5667(), Boolean.FALSE);
    }

    /**
     * All three maps are cleared, since one UUID can appear as both attacker and victim.
     */
    public static void forget(UUID uuid) {
        DEALT.remove(uuid);
        TAKEN.remove(uuid);
        PENDING.remove(uuid);
    }
}
