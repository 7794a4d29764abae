package net.talsara.tracking;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2596;
import net.minecraft.class_2626;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.class_4076;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Blocks that are not really there, drawn for chosen players with block-update packets.
 *
 * <ul>
 *   <li>{@link #replaceUpdate} turns vanilla's own block updates for a fake position into
 *       the fake state, or lets them through when the real block changed;</li>
 *   <li>a per-viewer view of what is currently drawn is brought in line with what is
 *       wanted once per tick.</li>
 * </ul>
 *
 * Besides single placed blocks, sources can supply whole sets of fake blocks through
 * {@link #contribute}.
 */
public final class FakeBlockTracker {

    private static final int RECHECK_TICKS = 10;

    private static final class Placed {
        final class_5321<class_1937> dimension;
        final class_2338 pos;
        final class_2680 state;
        /**
         * The state under the fake at placement; tick drops the fake once the loaded block
         * differs.
         */
        final class_2680 real;
        final class_1297 setter;
        final Predicate<class_3545<class_1297, class_1297>> bientityViewer;
        final Predicate<class_1297> entityViewer;
        final Set<UUID> fixedViewers;
        final boolean recheck;
        /**
         * -1 means no expiry; otherwise an absolute game time of the placing level.
         */
        final long expiry;
        final Map<UUID, Boolean> allowed = new HashMap<>();

        Placed(class_5321<class_1937> dimension, class_2338 pos, class_2680 state, class_2680 real,
               class_1297 setter,
               Predicate<class_3545<class_1297, class_1297>> bientityViewer,
               Predicate<class_1297> entityViewer, Set<UUID> fixedViewers,
               boolean recheck, long expiry) {
            this.dimension = dimension;
            this.pos = pos;
            this.state = state;
            this.real = real;
            this.setter = setter;
            this.bientityViewer = bientityViewer;
            this.entityViewer = entityViewer;
            this.fixedViewers = fixedViewers;
            this.recheck = recheck;
            this.expiry = expiry;
        }

        /**
         * Order: fixedViewers wins, then entityViewer, then bientityViewer. With a missing or
         * removed setter, bientityViewer yields false. Answers stay cached until tick clears
         * allowed.
         */
        boolean visibleTo(class_3222 player) {
            if (fixedViewers != null) return fixedViewers.contains(player.method_5667());
            if (bientityViewer == null && entityViewer == null) return true;
            return allowed.computeIfAbsent(player.method_5667(),
                    id -> entityViewer != null
                            ? entityViewer.test(player)
                            : setter != null && !setter.method_31481()
                                && bientityViewer.test(new class_3545<>(player, setter))).booleanValue();
        }
    }

    /**
     * A set of fake blocks a source supplies for a set of viewers. A newer contribution from
     * the same source replaces the old one; it is dropped once more than {@code ttl} ticks
     * have passed since {@code updatedTick}.
     */
    public record Contribution(class_5321<class_1937> dimension, Map<Long, class_2680> blocks,
                               Set<UUID> viewers, long updatedTick, long ttl) {}

    /**
     * base is the real state when the fake was drawn; replaceUpdate treats an update carrying it
     * as unchanged.
     */
    private record Shown(class_2680 fake, class_2680 base) {}

    /** What one viewer is currently drawn. */
    private static final class View {
        final class_3222 player;
        final class_5321<class_1937> dimension;
        final Map<Long, Shown> shown = new ConcurrentHashMap<>();

        View(class_3222 player) {
            this.player = player;
            this.dimension = player.method_37908().method_27983();
        }
    }

    private record Key(class_5321<class_1937> dimension, long pos) {}

    private static final Map<Key, Placed> PLACED = new LinkedHashMap<>();
    /**
     * Sources are matched by reference, so two equal but distinct objects are separate
     * contributions.
     */
    private static final Map<Object, Contribution> CONTRIBUTIONS = new IdentityHashMap<>();
    private static final Map<UUID, View> VIEWS = new ConcurrentHashMap<>();
    private static int age;

    private FakeBlockTracker() {}

    public static void place(class_3218 level, class_2338 pos, class_2680 state, class_1297 setter,
                             Predicate<class_3545<class_1297, class_1297>> bientityViewer,
                             Predicate<class_1297> entityViewer,
                             Set<UUID> fixedViewers, boolean recheck, int duration) {
        if (!level.method_8477(pos)) return;
        class_2338 fixed = pos.method_10062();
        // At time 1000 with duration 200, the block is dropped on the first tick at which its
        // level's time is 1200 or more.
        long expiry = duration > 0 ? level.method_8510() + duration : -1L;
        PLACED.put(new Key(level.method_27983(), fixed.method_10063()),
                new Placed(level.method_27983(), fixed, state, level.method_8320(fixed), setter,
                        bientityViewer, entityViewer, fixedViewers, recheck, expiry));
    }

    public static int clear(class_3218 level, class_2338 pos) {
        return PLACED.remove(new Key(level.method_27983(), pos.method_10063())) == null ? 0 : 1;
    }

    public static void contribute(Object source, Contribution contribution) {
        CONTRIBUTIONS.put(source, contribution);
    }

    public static void withdraw(Object source) {
        CONTRIBUTIONS.remove(source);
    }

    public static void tick(MinecraftServer server) {
        age++;
        // Contribution ages use this one clock; placed expiry uses each block's own level time.
        long now = server.method_30002().method_8510();
        boolean recheck = age % RECHECK_TICKS == 0;

        Iterator<Placed> placedIterator = PLACED.values().iterator();
        while (placedIterator.hasNext()) {
            Placed placed = placedIterator.next();
            class_3218 level = server.method_3847(placed.dimension);
            // A block in a dimension the server no longer has is dropped.
            if (level == null || (placed.expiry >= 0 && level.method_8510() >= placed.expiry)) {
                placedIterator.remove();
                continue;
            }
            // The fake exists only while the loaded block is still what it was.
            if (level.method_8477(placed.pos) && level.method_8320(placed.pos) != placed.real) {
                placedIterator.remove();
                continue;
            }
            // Clearing the cache makes visibleTo ask the predicates again, but only every
            // RECHECK_TICKS ticks.
            if (recheck && placed.recheck) placed.allowed.clear();
        }

        // Updated at 100 with ttl 20: kept through 120 and dropped from 121.
        CONTRIBUTIONS.values().removeIf(contribution -> now - contribution.updatedTick() > contribution.ttl());
        // Views of players no longer online are dropped without restoring anything.
        VIEWS.entrySet().removeIf(entry -> server.method_3760().method_14602(entry.getKey()) == null);

        for (class_3222 player : server.method_3760().method_14571()) {
            View view = VIEWS.get(player.method_5667());
            // A new player object or a new dimension starts an empty view. Everything wanted is
            // then drawn again, and nothing is restored in the old dimension.
            if (view == null || view.player != player || view.dimension != player.method_37908().method_27983()) {
                view = new View(player);
                VIEWS.put(player.method_5667(), view);
            }
            update(view, desired(player));
        }
    }

    public static void clearAll() {
        PLACED.clear();
        CONTRIBUTIONS.clear();
        VIEWS.clear();
    }

    private static Map<Long, class_2680> desired(class_3222 player) {
        Map<Long, class_2680> wanted = new HashMap<>();
        class_5321<class_1937> dimension = player.method_37908().method_27983();
        for (Placed placed : PLACED.values()) {
            if (placed.dimension == dimension && placed.visibleTo(player)) {
                wanted.put(placed.pos.method_10063(), placed.state);
            }
        }
        for (Contribution contribution : CONTRIBUTIONS.values()) {
            if (contribution.dimension() == dimension && contribution.viewers().contains(player.method_5667())) {
                // Contributions are applied after placed blocks and win at the same position.
                // Among overlapping contributions the winner is unspecified, since IdentityHashMap
                // has no order.
                wanted.putAll(contribution.blocks());
            }
        }
        return wanted;
    }

    private static void update(View view, Map<Long, class_2680> wanted) {
        class_3218 level = view.player.method_51469();

        // Positions no longer wanted get the real block back.
        Iterator<Map.Entry<Long, Shown>> iterator = view.shown.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Shown> entry = iterator.next();
            if (!wanted.containsKey(entry.getKey())) {
                iterator.remove();
                class_2338 pos = class_2338.method_10092(entry.getKey());
                // An unloaded position leaves the view without a packet.
                if (level.method_8477(pos)) {
                    view.player.field_13987.method_14364(new class_2626(pos, level.method_8320(pos)));
                }
            }
        }
        for (Map.Entry<Long, class_2680> entry : wanted.entrySet()) {
            class_2338 pos = class_2338.method_10092(entry.getKey());
            // An unloaded position is not recorded, so a later tick draws it once it is loaded.
            if (!level.method_8477(pos)) continue;
            Shown current = view.shown.get(entry.getKey());
            // States are compared by reference; the same fake already drawn sends nothing.
            if (current != null && current.fake == entry.getValue()) continue;
            view.shown.put(entry.getKey(), new Shown(entry.getValue(), level.method_8320(pos)));
            view.player.field_13987.method_14364(new class_2626(pos, entry.getValue()));
        }
    }

    /**
     * A vanilla update about to be sent to the player for {@code pos}. Returns the fake
     * state to send instead when the update carries the block the fake was drawn over, or
     * {@code null} to let the update through; an update to any other state drops the fake.
     */
    public static class_2680 replaceUpdate(class_3222 player, class_2338 pos, class_2680 state) {
        View view = VIEWS.get(player.method_5667());
        Shown shown = view != null && view.player == player ? view.shown.get(pos.method_10063()) : null;
        // Positions not drawn, and updates that already carry the fake, go through unchanged.
        if (shown == null || state == shown.fake) return null;
        if (state == shown.base) return shown.fake;
        // The real block changed: the real update goes through. A later tick may draw the fake
        // again over the new base if it is still wanted.
        view.shown.remove(pos.method_10063());
        return null;
    }

    /**
     * After a section update, drops the fakes whose position changed to something else and
     * redraws the remaining fakes in that section.
     */
    public static void afterSectionUpdate(class_3222 player, class_4076 section, List<class_3545<class_2338, class_2680>> changes) {
        View view = VIEWS.get(player.method_5667());
        if (view == null || view.player != player) return;
        for (class_3545<class_2338, class_2680> change : changes) {
            Shown shown = view.shown.get(change.method_15442().method_10063());
            // A change to the fake or to the base keeps the fake.
            if (shown != null && change.method_15441() != shown.fake && change.method_15441() != shown.base) {
                view.shown.remove(change.method_15442().method_10063());
            }
        }
        // Redrawing after the section update makes the fakes replace what it showed.
        resend(view, pos -> class_4076.method_18682(pos).equals(section));
    }

    /** Redraw everything once a chunk has actually been loaded for the player. */
    public static void afterChunk(class_3222 player, int chunkX, int chunkZ) {
        View view = VIEWS.get(player.method_5667());
        if (view == null || view.player != player) return;
        // >> 4 floors, unlike / 16: x = -1 is chunk -1, and x = 17 is chunk 1.
        resend(view, pos -> (pos.method_10263() >> 4) == chunkX && (pos.method_10260() >> 4) == chunkZ);
    }

    private static void resend(View view, Predicate<class_2338> inside) {
        for (Map.Entry<Long, Shown> entry : view.shown.entrySet()) {
            class_2338 pos = class_2338.method_10092(entry.getKey());
            if (inside.test(pos)) {
                view.player.field_13987.method_14364(new class_2626(pos, entry.getValue().fake));
            }
        }
    }
}
