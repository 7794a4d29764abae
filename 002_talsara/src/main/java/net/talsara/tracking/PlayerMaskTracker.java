package net.talsara.tracking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2703;
import net.minecraft.class_2995;
import net.minecraft.class_3222;
import net.minecraft.class_5900;
import net.minecraft.server.MinecraftServer;
import net.talsara.OriginsPowerfulPowers;
import net.talsara.compat.sn.NicknameCompat;

/**
 * Per-player "mask" state for <b>obfuscation</b> (render the name obfuscated)
 * and <b>tab-hide</b> (remove the player from the tab list). Both are
 * client-side only: the server sends per-viewer packets and never changes the
 * real scoreboard.
 *
 * <p>The tracker recomputes the masks for every online viewer every 10 server
 * ticks (or on the next tick after a rule changes), diffs them against what
 * that viewer last saw, and sends the delta as player info update packets
 * (display name for obfuscation, listed state for tab-hide), plus a private
 * fake team per obfuscated target.
 *
 * <p>Rules are {@link Kind#OBFUSCATE} / {@link Kind#TAB_HIDE} {@code target →
 * viewers-predicate} pairs keyed by a source object.
 *
 * <p><b>Not persisted:</b> rules live in memory only, so a server restart
 * clears them.
 */
public final class PlayerMaskTracker {
    /** Which mask a rule adds. */
    public enum Kind { OBFUSCATE, TAB_HIDE }

    /** Viewer predicate: is {@code target} masked from the perspective of {@code viewer}? */
    @FunctionalInterface
    public interface ViewerTest {
        boolean test(class_3222 viewer, class_3222 target);
    }

    /** Source marker for rules added by hand. */
    public static final Object MANUAL = "manual";

    /**
     * Off-cycle recomputes happen only when a rule changes, a rule expires or a viewer's teams are
     * dirty. Otherwise predicates are re-evaluated on ticks divisible by 10 (e.g. 10, 20, 30).
     */
    private static final int REFRESH_TICKS = 10;
    /**
     * A nickname of 3 or more characters is masked; "Al" is not.
     */
    private static final int MIN_NICKNAME_LENGTH = 3;
    private static final String TEAM_PREFIX = "opp_obf_";

    private record Key(Kind kind, UUID target, Object source) {}

    private record Rule(ViewerTest viewers, long expiresAt) {}

    /** Everything a viewer currently applies; replaced on each recompute. */
    public static final class ViewerState {
        final Set<UUID> obfuscated = new HashSet<>();
        final Set<UUID> hidden = new HashSet<>();
        /** Lowercased masked names (usernames + non-trivial nicknames). */
        Set<String> names = Set.of();
        Pattern pattern;
        /** Lowercased masked username → uuid. */
        final Map<String, UUID> byName = new HashMap<>();
        /** Masked target → display-content signature of the fake team sent to this viewer (for diffing). */
        final Map<UUID, String> teamsSent = new HashMap<>();
        /** Forces the fake teams to be resent on the next sync. */
        boolean teamsDirty;

        public boolean isObfuscated(UUID player) {
            return obfuscated.contains(player);
        }

        public boolean isHidden(UUID player) {
            return hidden.contains(player);
        }

        public Pattern pattern() {
            return pattern;
        }

        public boolean isEmpty() {
            return obfuscated.isEmpty() && hidden.isEmpty();
        }

        /** The uuid of a masked player with username {@code name} here, or null. */
        public UUID obfuscatedNamed(String name) {
            return byName.get(name.toLowerCase(Locale.ROOT));
        }

        /** Resend this viewer's fake teams on the next sync. */
        public void markTeamsDirty() {
            teamsDirty = true;
        }
    }

    private static final Map<Key, Rule> RULES = new HashMap<>();
    private static final Map<UUID, ViewerState> VIEWERS = new HashMap<>();
    private static MinecraftServer server;
    private static boolean changed;

    private PlayerMaskTracker() {}

    /** True while any rule or viewer state exists. */
    public static boolean active() {
        return !RULES.isEmpty() || !VIEWERS.isEmpty();
    }

    /** Registers (or overwrites) a rule. {@code ticks <= 0} means it never expires. */
    public static void put(Kind kind, UUID target, Object source, ViewerTest viewers, int ticks) {
        // Before the first tick the server is unknown, so the expiry is counted from tick 0: ticks
        // = 100 gives expiresAt = 100.
        long now = server == null ? 0 : server.method_3780();
        RULES.put(new Key(kind, target, source), new Rule(viewers,
                ticks > 0 ? now + ticks : Long.MAX_VALUE));
        changed = true;
    }

    /**
     * Power-action variant of {@link #put}: (re)registers the (kind, target,
     * power) rule, treating a still-present rule as already applied. Keeps the
     * {@code changed} flag out of the hot refresh path unless the rule was new,
     * and derives the expiry from {@code ttl}.
     */
    public static void refreshPower(Kind kind, UUID target, Object power, ViewerTest viewers, int ttl) {
        long now = server == null ? 0 : server.method_3780();
        // ttl is not special-cased here: with ttl <= 0 the expiry is at or before now, so the next
        // tick drops the rule.
        Rule had = RULES.put(new Key(kind, target, power), new Rule(viewers, now + ttl));
        if (had == null) {
            changed = true;
        }
    }

    /** Removes a rule. Returns whether it existed. */
    public static boolean remove(Kind kind, UUID target, Object source) {
        boolean removed = RULES.remove(new Key(kind, target, source)) != null;
        changed |= removed;
        return removed;
    }

    /**
     * The masks {@code viewer} currently applies. Cheap map lookup; computes
     * the state on demand only for viewers not yet in the player list.
     */
    public static ViewerState stateFor(class_3222 viewer) {
        ViewerState state = VIEWERS.get(viewer.method_5667());
        // Only viewers absent from the player list are computed here. Listed ones rely on the
        // state from the last tick, which may be null.
        if (state == null && server != null && !RULES.isEmpty()
                && server.method_3760().method_14602(viewer.method_5667()) == null) {
            state = new ViewerState();
            try {
                compute(viewer, state);
            } catch (RuntimeException e) {
                // The next full tick recomputes the state anyway.
                OriginsPowerfulPowers.LOGGER.warn("[mask] couldn't work out masks for {}: {}",
                        viewer.method_7334().getName(), e.toString());
            }
            // Cached even when compute failed part way, so it may hold partial masks until the
            // next recompute replaces it.
            VIEWERS.put(viewer.method_5667(), state);
        }
        return state;
    }

    /** Drops expired rules and, if anything changed, re-announces masks to all viewers. */
    public static void tick(MinecraftServer current) {
        server = current;
        long now = current.method_3780();
        // removeIf reports whether anything expired, which forces a resend this tick.
        changed |= RULES.values().removeIf(rule -> rule.expiresAt <= now);
        // A viewer whose fake teams were marked dirty must resync.
        boolean dirtyTeams = VIEWERS.values().stream().anyMatch(state -> state.teamsDirty);
        if (!changed && !dirtyTeams && now % REFRESH_TICKS != 0) {
            return;
        }
        changed = false;
        // The flag is already reset, so with nothing tracked later ticks stay idle until put or
        // refreshPower sets it again.
        if (RULES.isEmpty() && VIEWERS.isEmpty()) {
            return;
        }
        Set<UUID> online = new HashSet<>();
        for (class_3222 viewer : current.method_3760().method_14571()) {
            online.add(viewer.method_5667());
            ViewerState old = VIEWERS.get(viewer.method_5667());
            ViewerState next = new ViewerState();
            try {
                compute(viewer, next);
            } catch (RuntimeException e) {
                // A misbehaving predicate must not wedge the tick for everyone else.
                OriginsPowerfulPowers.LOGGER.warn("[mask] couldn't work out masks for {}: {}",
                        viewer.method_7334().getName(), e.toString());
                // The viewer stays in the online set, so its previous state is kept and nothing is
                // sent this round.
                continue;
            }
            if (old != null) {
                // Carry the team-sync bookkeeping forward so the diff has state to diff against.
                next.teamsSent.putAll(old.teamsSent);
                next.teamsDirty = old.teamsDirty;
            }
            VIEWERS.put(viewer.method_5667(), next);
            sendChanges(viewer, old, next);
        }
        // States of viewers who went offline are dropped here.
        VIEWERS.keySet().retainAll(online);
        // With no rules left, this pass has already sent every viewer an empty-state diff, so the
        // unmask is delivered before the states are cleared.
        if (RULES.isEmpty()) {
            VIEWERS.clear();
        }
    }

    /** Drops all rules and viewer state. */
    public static void clear() {
        RULES.clear();
        VIEWERS.clear();
        server = null;
        changed = false;
    }

    private static void compute(class_3222 viewer, ViewerState state) {
        for (Map.Entry<Key, Rule> entry : RULES.entrySet()) {
            Key key = entry.getKey();
            if (key.target.equals(viewer.method_5667())) {
                continue; // never mask yourself
            }
            class_3222 holder = server.method_3760().method_14602(key.target);
            if (holder == null) {
                continue; // offline target: nothing to mask right now
            }
            Set<UUID> set = key.kind == Kind.OBFUSCATE ? state.obfuscated : state.hidden;
            // Once a target is in the set, further rules of the same kind skip the predicate call.
            if (!set.contains(key.target) && entry.getValue().viewers.test(viewer, holder)) {
                set.add(key.target);
            }
        }
        Set<String> names = new HashSet<>();
        for (UUID id : state.obfuscated) {
            class_3222 holder = server.method_3760().method_14602(id);
            // Never null: compute only adds targets it found online in this same call.
            String username = holder.method_7334().getName();
            names.add(username.toLowerCase(Locale.ROOT));
            // Only usernames are indexed here; nicknames go into the pattern alone.
            state.byName.put(username.toLowerCase(Locale.ROOT), id);
            // Very short nicknames would match too much ordinary text,
            // so only sufficiently long ones are masked.
            String nickname = NicknameCompat.nickname(holder);
            if (nickname != null && nickname.length() >= MIN_NICKNAME_LENGTH) {
                names.add(nickname.toLowerCase(Locale.ROOT));
            }
        }
        state.names = names;
        state.pattern = names.isEmpty() ? null : pattern(names);
    }

    private static Pattern pattern(Set<String> names) {
        List<String> sorted = new ArrayList<>(names);
        // Longest first so a longer name isn't cut short by a shorter one it contains.
        sorted.sort(Comparator.comparingInt(String::length).reversed());
        // Names match only when no letter, digit or underscore touches them: "steve" matches in
        // "hi steve!" but not in "steve_2" or "xsteve".
        StringBuilder regex = new StringBuilder("(?<![\\p{L}\\p{N}_])(?:");
        for (int i = 0; i < sorted.size(); i++) {
            // Quoted so characters like "." or "*" in a name match literally.
            regex.append(i == 0 ? "" : "|").append(Pattern.quote(sorted.get(i)));
        }
        regex.append(")(?![\\p{L}\\p{N}_])");
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static void sendChanges(class_3222 viewer, ViewerState old, ViewerState next) {
        // A null old state means the first sync: every currently masked player differs from the
        // empty set and is sent.
        Set<UUID> oldObfuscated = old == null ? Set.of() : old.obfuscated;
        Set<UUID> oldHidden = old == null ? Set.of() : old.hidden;
        Set<String> oldNames = old == null ? Set.of() : old.names;
        // A pure name set change (e.g. a new nickname) re-sends the entries this
        // viewer still masks so the new names apply to the already-rendered text.
        boolean namesChanged = !oldNames.equals(next.names);
        List<class_3222> displayNames = new ArrayList<>();
        List<class_3222> listed = new ArrayList<>();
        // Only online players are diffed. A masked target that leaves is handled by the team
        // cleanup in syncTeams.
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID id = player.method_5667();
            if (oldObfuscated.contains(id) != next.obfuscated.contains(id)
                    || (namesChanged && next.obfuscated.contains(id))) {
                displayNames.add(player);
            }
            if (oldHidden.contains(id) != next.hidden.contains(id)) {
                listed.add(player);
            }
        }
        if (!displayNames.isEmpty()) {
            viewer.field_13987.method_14364(new class_2703(EnumSet.of(
                    class_2703.class_5893.field_29139), displayNames));
        }
        if (!listed.isEmpty()) {
            viewer.field_13987.method_14364(new class_2703(EnumSet.of(
                    class_2703.class_5893.field_40700), listed));
        }
        syncTeams(viewer, next);
    }

    /**
     * Sends this viewer a private fake team for each obfuscated target that
     * copies the target's real team settings and applies the obfuscated
     * format; when the mask drops, the fake team is removed and the target is
     * put back into its real team.
     */
    private static void syncTeams(class_3222 viewer, ViewerState state) {
        class_2995 scoreboard = server.method_3845();
        // Targets whose mask dropped (or who left): retract their fake team.
        for (UUID id : new ArrayList<>(state.teamsSent.keySet())) {
            class_3222 holder = server.method_3760().method_14602(id);
            if (state.obfuscated.contains(id) && holder != null) {
                continue;
            }
            state.teamsSent.remove(id);
            // A removal needs only the team name, so an empty fake team is enough.
            class_268 fake = new class_268(new class_269(), teamName(id));
            viewer.field_13987.method_14364(class_5900.method_34170(fake));
            if (holder != null) {
                // Re-adding the target to its real team restores the original rendering for this
                // viewer.
                class_268 team = scoreboard.method_1164(holder.method_5820());
                if (team != null) {
                    viewer.field_13987.method_14364(class_5900.method_34171(
                            team, holder.method_5820(), class_5900.class_5901.field_29155));
                }
            }
        }
        for (UUID id : state.obfuscated) {
            class_3222 holder = server.method_3760().method_14602(id);
            // holder is online here because compute added it in this same tick.
            class_268 team = scoreboard.method_1164(holder.method_5820());
            // An empty signature stands for "no real team". Any change to these fields differs
            // from the stored value and triggers a resend.
            String signature = team == null ? "" : team.method_1197() + "|"
                    + team.method_1147() + "|" + team.method_1201().field_1445 + "|"
                    + team.method_1203().field_1436 + "|" + team.method_1144().getString() + "|"
                    + team.method_1136().getString();
            // teamsDirty forces the re-send even though the signature looks unchanged.
            if (!state.teamsDirty && signature.equals(state.teamsSent.get(id))) {
                continue; // already in sync
            }
            class_268 fake = new class_268(new class_269(), teamName(id));
            if (team != null) {
                // Copy the real team's settings onto the fake team.
                fake.method_1137(team.method_1140());
                fake.method_1138(team.method_1144());
                fake.method_1139(team.method_1136());
                fake.method_1149(team.method_1201());
                fake.method_1133(team.method_1200());
                fake.method_1145(team.method_1203());
                fake.method_1146(team.method_1147());
            }
            fake.method_1141(class_124.field_1051);
            // The flag is true only on the first send for this target; later sends reuse the
            // existing fake team.
            boolean exists = state.teamsSent.containsKey(id);
            viewer.field_13987.method_14364(class_5900.method_34172(fake, !exists));
            viewer.field_13987.method_14364(class_5900.method_34171(
                    fake, holder.method_5820(), class_5900.class_5901.field_29155));
            // Stored after both packets are queued so the next sync can skip an unchanged target.
            state.teamsSent.put(id, signature);
        }
        state.teamsDirty = false;
    }

    /** True for the per-viewer fake teams this class creates. */
    public static boolean isMaskTeam(String name) {
        return name.startsWith(TEAM_PREFIX);
    }

    private static String teamName(UUID id) {
        // Prefix plus the first 8 UUID characters, e.g. "opp_obf_" + "1a2b3c4d" = 16 characters.
        return TEAM_PREFIX + id.toString().substring(0, 8);
    }
}
