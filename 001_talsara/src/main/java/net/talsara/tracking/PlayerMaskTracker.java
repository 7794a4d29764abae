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
import java.util.function.Function;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2703;
import net.minecraft.class_2995;
import net.minecraft.class_3222;
import net.minecraft.class_5900;
import net.minecraft.server.MinecraftServer;
import net.talsara.TooManyAttributes;
import net.talsara.compat.plp.LocatorCompat;
import net.talsara.compat.sn.NicknameCompat;

/**
 * Masks players for chosen viewers: obfuscated names, hidden tab list entries and hidden locator
 * bar entries.
 * <p>
 * Each rule pairs a target with a test
 *
 * <pre>
 *     (viewer, holder) -> true/false
 * </pre>
 *
 * Rules come from powers, which refresh them with a time to live, and from manual calls, which are
 * saved with the world. Saved viewer tests are stored as tags and turned back into tests through
 * the {@code decoder} set at startup. The resulting masks are kept per viewer and updated on a
 * fixed interval and right after a change.
 */
public final class PlayerMaskTracker {

    public enum Kind { OBFUSCATE, TAB_HIDE, LOCATOR_HIDE }

    /** Decides whether the holder is masked for the viewer. */
    @FunctionalInterface
    public interface ViewerTest {
        /**
         * Called on every update for each viewer other than the holder, so it should be cheap. A
         * RuntimeException thrown here skips that viewer's update.
         */
        boolean test(class_3222 viewer, class_3222 holder);
    }

    /** Source value used for manually managed rules. */
    public static final Object MANUAL = "manual";
    /** Interval in ticks at which the masks are recomputed even without changes. */
    private static final int REFRESH_TICKS = 10;
    /** Nicknames shorter than this are not matched. */
    private static final int MIN_NICKNAME_LENGTH = 3;
    /** Prefix of the fake per-holder scoreboard teams. */
    private static final String TEAM_PREFIX = "tma_obf_";
    /**
     * Key under which data() stores the manual rules in the world's saved data.
     */
    private static final String DATA_NAME = "too-many-attributes_masks";

    /**
     * One rule per kind, target and source. Putting the same key again replaces the previous test
     * and expiry.
     */
    private static final Map<Key, Rule> RULES = new HashMap<>();
    /**
     * After each update only online viewers are kept. Everything is dropped once no rules remain.
     */
    private static final Map<UUID, ViewerState> VIEWERS = new HashMap<>();

    /**
     * Holder lookup checks these players after the player list, so they can be targets before they
     * are listed.
     */
    private static final Map<UUID, class_3222> JOINING = new HashMap<>();

    private static MinecraftServer server;
    /**
     * Set when rules appear or vanish. It forces an update on the next tick, outside the refresh
     * interval.
     */
    private static boolean changed;
    /** The manual rules changed and have to be written to the world data. */
    private static boolean manualChanged;

    /**
     * Turns a saved viewers tag back into a test; {@code null} means it couldn't be read and the
     * rule is dropped.
     */
    private static Function<class_2487, ViewerTest> decoder = tag -> null;

    private PlayerMaskTracker() {}

    /** Whether any rule or viewer state exists. */
    public static boolean active() {
        return !RULES.isEmpty() || !VIEWERS.isEmpty();
    }

    /**
     * Must be set before the world data is loaded. Until then every saved rule is dropped with a
     * warning.
     */
    public static void setDecoder(Function<class_2487, ViewerTest> decoder) {
        PlayerMaskTracker.decoder = decoder;
    }

    /**
     * ticks <= 0 never expires. Without a cached server the expiry counts from tick 0: ticks 100
     * gives expiresAt 100, so the rule drops on the first tick if the server is already past that.
     * A null saved tag still applies the rule but keeps it out of the world data.
     */
    public static void putManual(Kind kind, UUID target, ViewerTest viewers, class_2487 saved, int ticks) {
        long now = server == null ? 0L : server.method_3780();
        RULES.put(new Key(kind, target, MANUAL), new Rule(viewers, ticks > 0 ? now + ticks : Long.MAX_VALUE, saved));
        changed = true;
        manualChanged = true;
    }

    /**
     * The rule lives until now + ttl, so powers call this again before it runs out. ttl 0 gives
     * expiresAt == now, which the next tick removes. Replacing an existing rule marks no change,
     * so a power refreshing every tick doesn't force an update every tick. A changed test only
     * shows at the next refresh interval.
     */
    public static void refreshPower(Kind kind, UUID target, Object power, ViewerTest viewers, int ttl) {
        long now = server == null ? 0L : server.method_3780();
        Rule had = RULES.put(new Key(kind, target, power), new Rule(viewers, now + ttl, null));
        if (had == null) changed = true; // new rule → update on the next tick
    }

    /**
     * Deletes a rule.
     *
     * @return {@code true} if something was deleted
     */
    public static boolean remove(Kind kind, UUID target, Object source) {
        boolean removed = RULES.remove(new Key(kind, target, source)) != null;
        changed |= removed;
        // Only the MANUAL source touches the saved data.
        manualChanged |= removed && source == MANUAL;
        return removed;
    }

    /** Removes every rule that targets the player. */
    public static void forgetPlayer(UUID target) {
        // Rules from every source are cleared, powers included. manualChanged is set even when
        // nothing matched, so the data is marked dirty on the next tick.
        changed |= RULES.keySet().removeIf(k -> k.target.equals(target));
        manualChanged = true;
    }

    /** Caches the server and loads the saved rules. */
    public static void load(MinecraftServer current) {
        server = current;
        data(current);
    }

    /**
     * Keeps the joining player reachable as a holder until {@link #joined} is called, and updates
     * the masks right away if a rule targets the player.
     */
    public static void joining(class_3222 player) {
        // The server is cached here so update can look up holders before load or the first tick.
        server = player.field_13995;
        JOINING.put(player.method_5667(), player);
        // Other joins wait for the next tick.
        if (RULES.keySet().stream().anyMatch(k -> k.target.equals(player.method_5667()))) update(player.field_13995);
    }

    /** Removes the player from the joining list. */
    public static void joined(class_3222 player) {
        JOINING.remove(player.method_5667());
    }

    /**
     * Current masks for the viewer, or {@code null} if none were computed yet. A viewer that is not
     * yet in the player list gets them computed on the spot.
     */
    public static ViewerState stateFor(class_3222 viewer) {
        ViewerState state = VIEWERS.get(viewer.method_5667());
        // Computed only for a viewer the player list doesn't know yet, e.g. during login. An
        // online viewer without state gets null until update adds one. A failed computation still
        // stores an empty state, so it isn't retried until the next update replaces or removes it.
        if (state == null && server != null && !RULES.isEmpty()
                && server.method_3760().method_14602(viewer.method_5667()) == null) {
            state = new ViewerState();
            try {
                compute(viewer, state);
            } catch (RuntimeException e) {
                TooManyAttributes.LOGGER.warn("[mask] couldn't work out masks for {}: {}",
                        viewer.method_7334().getName(), e.toString());
            }
            VIEWERS.put(viewer.method_5667(), state);
        }
        return state;
    }

    public static void tick(MinecraftServer current) {
        server = current;
        long now = current.method_3780();
        // Expired rules drop out; the world data is marked dirty while saved manual rules exist
        // or the manual rules changed.
        boolean hadManual = RULES.values().stream().anyMatch(r -> r.saved != null);
        // A rule whose expiresAt equals the current tick is removed on that tick.
        changed |= RULES.values().removeIf(r -> r.expiresAt <= now);
        // hadManual is read before expiry, so the data is also marked dirty on the tick the last
        // saved rule expires. The save then leaves that rule out.
        if (manualChanged || hadManual) {
            data(current).method_80();
            manualChanged = false;
        }
        // A viewer with dirty teams forces an update outside the refresh interval.
        boolean dirtyTeams = VIEWERS.values().stream().anyMatch(v -> v.teamsDirty);
        // Without changes the masks are rebuilt on ticks 0, 10, 20 and so on, so tests that depend
        // on game state catch up within REFRESH_TICKS.
        if (!changed && !dirtyTeams && now % REFRESH_TICKS != 0L) return;
        update(current);
    }

    private static void update(MinecraftServer current) {
        // Cleared even when nothing is tracked, so no update stays pending.
        changed = false;
        if (RULES.isEmpty() && VIEWERS.isEmpty()) return;
        Set<UUID> online = new HashSet<>();
        for (class_3222 viewer : current.method_3760().method_14571()) {
            online.add(viewer.method_5667());
            ViewerState old = VIEWERS.get(viewer.method_5667());
            ViewerState next = new ViewerState();
            try {
                compute(viewer, next);
            } catch (RuntimeException e) {
                // Skip this viewer; the others still get their update.
                TooManyAttributes.LOGGER.warn("[mask] couldn't work out masks for {}: {}",
                        viewer.method_7334().getName(), e.toString());
                // The viewer keeps its previous state and is sent nothing.
                continue;
            }
            // Carry over what was already sent so only the differences go out.
            if (old != null) {
                next.teamsSent.putAll(old.teamsSent);
                // Must carry over, or a resend asked for through markTeamsDirty would be lost.
                next.teamsDirty = old.teamsDirty;
            }
            VIEWERS.put(viewer.method_5667(), next);
            sendChanges(viewer, old, next);
        }
        // Also drops states that stateFor made for viewers who never reached the player list.
        VIEWERS.keySet().retainAll(online);
        // Runs after the loop, so each viewer has already been sent the unmasking packets.
        if (RULES.isEmpty()) VIEWERS.clear();
    }

    public static void clear() {
        RULES.clear();
        VIEWERS.clear();
        JOINING.clear();
        server = null;
        changed = false;
        manualChanged = false;
    }

    /**
     * Needs server to be set. Returns null when the player is neither listed nor joining.
     */
    private static class_3222 holder(UUID id) {
        class_3222 player = server.method_3760().method_14602(id);
        return player != null ? player : JOINING.get(id);
    }

    private static void compute(class_3222 viewer, ViewerState state) {
        for (Map.Entry<Key, Rule> entry : RULES.entrySet()) {
            Key key = entry.getKey();
            // A player is never masked from themselves.
            if (key.target.equals(viewer.method_5667())) continue;
            class_3222 holder = holder(key.target);
            // Rules on absent targets are kept but do nothing until the target is back.
            if (holder == null) continue;
            Set<UUID> set = switch (key.kind) {
                case OBFUSCATE -> state.obfuscated;
                case TAB_HIDE -> state.hidden;
                case LOCATOR_HIDE -> state.locatorHidden;
            };
            // Once one source matched for this target and kind, the other sources aren't tested.
            if (!set.contains(key.target) && entry.getValue().viewers.test(viewer, holder)) set.add(key.target);
        }
        // Names of the obfuscated holders, for matching in text.
        Set<String> names = new HashSet<>();
        for (UUID id : state.obfuscated) {
            // Every id here was resolved by holder in the loop above.
            class_3222 holder = holder(id);
            String username = holder.method_7334().getName();
            names.add(username.toLowerCase(Locale.ROOT));
            state.byName.put(username.toLowerCase(Locale.ROOT), id);
            // Nicknames count too once they are long enough.
            String nickname = NicknameCompat.nickname(holder);
            // Nicknames of one or two characters, e.g. "Al", are not matched in text.
            if (nickname != null && nickname.length() >= MIN_NICKNAME_LENGTH) names.add(nickname.toLowerCase(Locale.ROOT));
        }
        state.names = names;
        state.pattern = names.isEmpty() ? null : pattern(names);
    }

    /** Matches any of the names as a whole word, longest first, ignoring case. */
    private static Pattern pattern(Set<String> names) {
        List<String> sorted = new ArrayList<>(names);
        // Longest first, so that of "alex" and "alexander" the longer one wins the alternation.
        sorted.sort(Comparator.comparingInt(String::length).reversed());
        // The name may not touch a letter, digit or underscore on either side, so matches inside
        // longer words are rejected.
        StringBuilder regex = new StringBuilder("(?<![\\p{L}\\p{N}_])(?:");
        for (int i = 0; i < sorted.size(); i++) {
            // Quoting keeps characters such as '.' or '*' in names literal.
            regex.append(i == 0 ? "" : "|").append(Pattern.quote(sorted.get(i)));
        }
        regex.append(")(?![\\p{L}\\p{N}_])");
        // UNICODE_CASE extends case folding beyond ASCII.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static void sendChanges(class_3222 viewer, ViewerState old, ViewerState next) {
        Set<UUID> oldObfuscated = old == null ? Set.<UUID>of() : old.obfuscated;
        Set<UUID> oldHidden = old == null ? Set.<UUID>of() : old.hidden;
        Set<String> oldNames = old == null ? Set.<String>of() : old.names;
        boolean namesChanged = !oldNames.equals(next.names);
        List<class_3222> displayNames = new ArrayList<>();
        List<class_3222> listed = new ArrayList<>();
        // Only listed players are included, so a holder still joining gets no entry update here.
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
            viewer.field_13987.method_14364(new class_2703(
                    EnumSet.of(class_2703.class_5893.field_29139), displayNames));
        }
        if (!listed.isEmpty()) {
            viewer.field_13987.method_14364(new class_2703(
                    EnumSet.of(class_2703.class_5893.field_40700), listed));
        }
        // Runs on every update; it sends nothing while signatures match and teams aren't dirty.
        syncTeams(viewer, next);
        Set<UUID> oldLocator = old == null ? Set.<UUID>of() : old.locatorHidden;
        // The whole locator view is resent whenever the hidden set differs.
        if (!oldLocator.equals(next.locatorHidden)) LocatorCompat.resend(viewer);
    }

    /** Puts each obfuscated holder into a fake team for the viewer whose colour is the obfuscated format. */
    private static void syncTeams(class_3222 viewer, ViewerState state) {
        // Fake teams of holders that are no longer obfuscated or gone are removed; a holder still
        // online is put back into the real team.
        class_2995 scoreboard = server.method_3845();
        // Copied because entries are removed inside the loop.
        for (UUID id : new ArrayList<>(state.teamsSent.keySet())) {
            class_3222 holder = holder(id);
            if (state.obfuscated.contains(id) && holder != null) continue;
            state.teamsSent.remove(id);
            class_268 fake = new class_268(new class_269(), teamName(id));
            viewer.field_13987.method_14364(class_5900.method_34170(fake));
            if (holder != null) {
                // Puts the holder back into their own scoreboard team for this viewer.
                class_268 team = scoreboard.method_1164(holder.method_5820());
                if (team != null) {
                    viewer.field_13987.method_14364(class_5900.method_34171(
                            team, holder.method_5820(), class_5900.class_5901.field_29155));
                }
            }
        }
        for (UUID id : state.obfuscated) {
            class_3222 holder = holder(id);
            class_268 team = scoreboard.method_1164(holder.method_5820());
            // These fields decide whether the fake team is resent. A holder without a team always
            // has the same signature, so their fake team is sent once and then only when dirty or
            // after joining a team.
            String signature = team == null ? "" : team.method_1197() + '|' + team.method_1147() + '|'
                    + team.method_1201().field_1445 + '|' + team.method_1203().field_1436 + '|'
                    + team.method_1144().getString() + '|' + team.method_1136().getString();
            // Unchanged teams are skipped unless markTeamsDirty asked for a full resend.
            if (!state.teamsDirty && signature.equals(state.teamsSent.get(id))) continue;
            class_268 fake = new class_268(new class_269(), teamName(id));
            if (team != null) {
                // Keep the real team's settings; only the colour changes.
                fake.method_1137(team.method_1140());
                fake.method_1138(team.method_1144());
                fake.method_1139(team.method_1136());
                fake.method_1149(team.method_1201());
                fake.method_1133(team.method_1200());
                fake.method_1145(team.method_1203());
                fake.method_1146(team.method_1147());
            }
            fake.method_1141(class_124.field_1051);
            boolean exists = state.teamsSent.containsKey(id);
            // The first send creates the team and later ones update it; a recorded signature tells
            // which applies.
            viewer.field_13987.method_14364(class_5900.method_34172(fake, !exists));
            viewer.field_13987.method_14364(class_5900.method_34171(
                    fake, holder.method_5820(), class_5900.class_5901.field_29155));
            state.teamsSent.put(id, signature);
        }
        state.teamsDirty = false;
    }

    /** Whether the team name belongs to a fake mask team. */
    public static boolean isMaskTeam(String name) {
        return name.startsWith(TEAM_PREFIX);
    }

    private static String teamName(UUID id) {
        // Uses only the first 8 characters of the UUID: 123e4567-e89b-... gives tma_obf_123e4567.
        return TEAM_PREFIX + id.toString().substring(0, 8);
    }

    /**
     * Data::load runs only when existing data is read, and it fills RULES as a side effect.
     */
    private static Data data(MinecraftServer current) {
        return current.method_30002().method_17983()
                .method_17924(Data::load, Data::new, DATA_NAME);
    }

    /**
     * source is a power object or MANUAL. Record equality compares it with equals.
     */
    private record Key(Kind kind, UUID target, Object source) {}

    /**
     * expiresAt is a tick, with Long.MAX_VALUE meaning never. A null saved tag keeps the rule out
     * of the world data.
     */
    private record Rule(ViewerTest viewers, long expiresAt, class_2487 saved) {}

    /** Masks computed for one viewer. */
    public static final class ViewerState {
        final Set<UUID> obfuscated = new HashSet<>();
        final Set<UUID> hidden = new HashSet<>();
        final Set<UUID> locatorHidden = new HashSet<>();
        Set<String> names = Set.of();
        Pattern pattern;
        final Map<String, UUID> byName = new HashMap<>();
        /** Team signature last sent to the client, per obfuscated holder. */
        final Map<UUID, String> teamsSent = new HashMap<>();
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

        /** Whether nothing is masked for this viewer. */
        public boolean isEmpty() {
            return obfuscated.isEmpty() && hidden.isEmpty() && locatorHidden.isEmpty();
        }

        /** Players hidden from this viewer's locator bar. */
        public Set<UUID> locatorHidden() {
            return locatorHidden;
        }

        /** The obfuscated holder with this user name, or {@code null}. */
        public UUID obfuscatedNamed(String name) {
            return byName.get(name.toLowerCase(Locale.ROOT));
        }

        /** Makes the fake teams be sent again on the next update. */
        public void markTeamsDirty() {
            teamsDirty = true;
        }
    }

    /** Persisted definitions of manually managed rules. */
    private static final class Data extends class_18 {
        static Data load(class_2487 tag) {
            // Rules read before the server is cached count from tick 0, as in putManual.
            long now = server == null ? 0L : server.method_3780();
            // The element type argument must match the cast below.
            for (class_2520 element : tag.method_10554("rules", 10)) {
                class_2487 entry = (class_2487) element;
                try {
                    // An unknown kind name throws, and only this entry is dropped.
                    Kind kind = Kind.valueOf(entry.method_10558("kind"));
                    UUID target = entry.method_25926("target");
                    class_2487 saved = entry.method_10562("viewers");
                    ViewerTest viewers = decoder.apply(saved);
                    if (viewers == null) {
                        TooManyAttributes.LOGGER.warn(
                                "[mask] dropped a saved {} rule on {}: its viewers couldn't be read", kind, target);
                        continue;
                    }
                    // 0 means no expiry, which is what method_75 writes for Long.MAX_VALUE.
                    long left = entry.method_10537("ticks_left");
                    RULES.put(new Key(kind, target, MANUAL), new Rule(
                            viewers, left > 0 ? now + left : Long.MAX_VALUE, saved));
                    // The loaded rules' masks go out on the next tick.
                    changed = true;
                } catch (RuntimeException e) {
                    TooManyAttributes.LOGGER.warn("[mask] dropped a saved rule: {}", e.toString());
                }
            }
            // The returned instance holds nothing itself; the rules live in RULES.
            return new Data();
        }

        @Override
        public class_2487 method_75(class_2487 tag) {
            long now = server == null ? 0L : server.method_3780();
            class_2499 rules = new class_2499();
            for (Map.Entry<Key, Rule> entry : RULES.entrySet()) {
                Rule rule = entry.getValue();
                // Power rules are never written; their powers refresh them.
                if (entry.getKey().source != MANUAL || rule.saved == null || rule.expiresAt <= now) continue;
                class_2487 saved = new class_2487();
                saved.method_10582("kind", entry.getKey().kind.name());
                saved.method_25927("target", entry.getKey().target);
                saved.method_10566("viewers", rule.saved);
                // Stored as ticks left, e.g. expiresAt 1200 at tick 1000 saves 200, so the
                // countdown resumes from load time.
                saved.method_10544("ticks_left", rule.expiresAt == Long.MAX_VALUE ? 0L : rule.expiresAt - now);
                rules.add(saved);
            }
            tag.method_10566("rules", rules);
            return tag;
        }
    }
}
