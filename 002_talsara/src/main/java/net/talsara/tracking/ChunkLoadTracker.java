package net.talsara.tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_3218;
import net.minecraft.class_3230;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps the chunks in a square radius around certain entities loaded with chunk tickets, and
 * follows the entity as it moves. Each entity can be held by several named sources; when none
 * is left, the tickets are taken back.
 */
public final class ChunkLoadTracker {

    /**
     * Each holder uses its own integer key, so tickets from different holders stay apart.
     */
    private static final class_3230<Integer> TICKET =
            class_3230.method_14291("origins-powerful-powers:entity_chunk_loader", Integer::compare);

    /** Source name used by actions. */
    public static final String ACTION_SOURCE = "action";

    private record Source(int radius, int ticksLeft) {}

    private static final class Holder {

        final UUID id;
        final int ticketKey;
        class_1297 entity;
        /** One radius per source, so that a stop takes back only its own. */
        final Map<String, Source> sources = new LinkedHashMap<>();
        class_3218 level;
        class_1923 center;
        /**
         * -1 means no tickets are placed. Together with a null level, this makes the first update
         * always run.
         */
        int radius = -1;
        /** Every chunk that has been handed a ticket, kept so the ticket can be taken back. */
        final Set<class_1923> loaded = new HashSet<>();

        Holder(UUID id, int ticketKey, class_1297 entity) {
            this.id = id;
            this.ticketKey = ticketKey;
            this.entity = entity;
        }
    }

    private static final Map<UUID, Holder> HOLDERS = new HashMap<>();
    private static int nextTicketKey = 1;

    private ChunkLoadTracker() {}

    /** A non-positive {@code ticks} keeps the source until it is stopped. */
    public static void start(class_1297 entity, String source, int radius, int ticks) {
        // Only server levels can hold tickets. Dead living entities are refused.
        if (!(entity.method_37908() instanceof class_3218)) return;
        if (entity instanceof class_1309 living && living.method_29504()) return;

        Holder holder = HOLDERS.computeIfAbsent(entity.method_5667(),
                id -> new Holder(id, nextTicketKey++, entity));
        holder.entity = entity;
        // A negative radius becomes 0, which is the entity's own chunk only. Non-positive ticks
        // are stored as -1, meaning permanent.
        Source wanted = new Source(Math.max(0, radius), ticks > 0 ? ticks : -1);
        Source had = holder.sources.get(source);
        /* An unchanged permanent source needs no update. */
        if (had == null || had.radius != wanted.radius || wanted.ticksLeft > 0) {
            holder.sources.put(source, wanted);
            update(holder);
        }
    }

    /** @return false if that source was not holding this entity */
    public static boolean stop(UUID entity, String source) {
        Holder holder = HOLDERS.get(entity);
        // False when the entity has no holder or that source is not among its sources.
        if (holder == null || holder.sources.remove(source) == null) return false;
        if (holder.sources.isEmpty()) {
            release(holder);
            HOLDERS.remove(entity);
        } else {
            update(holder);
        }
        return true;
    }

    /** The entity has gone for good, so its tickets are released here. */
    public static void entityGone(UUID entity) {
        Holder holder = HOLDERS.remove(entity);
        if (holder != null) release(holder);
    }

    public static boolean isLoading(class_1297 entity) {
        return HOLDERS.containsKey(entity.method_5667());
    }

    public static List<String> describeAll() {
        List<String> lines = new ArrayList<>();
        for (Holder holder : HOLDERS.values()) {
            String name = holder.entity != null ? holder.entity.method_5477().getString() : holder.id.toString();
            String where = holder.center == null ? "nowhere yet"
                    : holder.center.field_9181 + ", " + holder.center.field_9180 + " in "
                            + holder.level.method_27983().method_29177();
            List<String> sources = new ArrayList<>();
            holder.sources.forEach((key, source) -> sources.add(key + " r" + source.radius
                    + (source.ticksLeft > 0 ? " " + source.ticksLeft + "t" : "")));
            lines.add(name + ": " + holder.loaded.size() + " chunks around chunk "
                    + where + " (" + String.join(", ", sources) + ")");
        }
        return lines;
    }

    public static void tick(MinecraftServer server) {
        Iterator<Holder> it = HOLDERS.values().iterator();
        while (it.hasNext()) {
            Holder holder = it.next();
            // Sources at 1 expire now and those above 1 count down; permanent ones (-1) are
            // untouched. A source started with 3 ticks goes 3, 2, 1 and is removed on the third
            // call.
            boolean changed = holder.sources.entrySet()
                    .removeIf(entry -> entry.getValue().ticksLeft == 1);
            holder.sources.replaceAll((key, source) -> source.ticksLeft > 1
                    ? new Source(source.radius, source.ticksLeft - 1) : source);

            if (holder.sources.isEmpty()) {
                release(holder);
                it.remove();
                continue;
            }

            class_1297 entity = resolve(server, holder);
            // A dead entity drops the holder. An entity that cannot be found keeps its tickets
            // where they are.
            if (entity instanceof class_1309 living && living.method_29504()) {
                release(holder);
                it.remove();
                continue;
            }

            // Skips the update when no source expired and the entity is missing or still in the
            // same level and chunk.
            if (!changed && (entity == null || entity.method_37908() == holder.level
                    && entity.method_31476().equals(holder.center))) {
                continue;
            }
            update(holder);
        }
    }

    public static void clear() {
        // Drops holders without taking their tickets back from the levels.
        HOLDERS.clear();
        nextTicketKey = 1;
    }

    /**
     * Returns the tracked entity, looking it up again by UUID among players and then in every
     * level if the held instance was removed.
     */
    private static class_1297 resolve(MinecraftServer server, Holder holder) {
        class_1297 entity = holder.entity;
        if (entity != null && !entity.method_31481()) return entity;

        class_1297 found = server.method_3760().method_14602(holder.id);
        // Players are looked up only in the player list. Other entities are searched level by
        // level.
        if (found == null && !(entity instanceof class_1657)) {
            for (class_3218 level : server.method_3738()) {
                found = level.method_14190(holder.id);
                if (found != null) break;
            }
        }
        if (found != null) holder.entity = found;
        return found;
    }

    /** Moves the tickets when the level, the chunk under the entity or the radius has changed. */
    private static void update(Holder holder) {
        class_1297 entity = holder.entity;
        if (entity == null || entity.method_31481()) return;
        if (!(entity.method_37908() instanceof class_3218 level)) return;

        int radius = 0;
        for (Source source : holder.sources.values()) {
            radius = Math.max(radius, source.radius);
        }
        class_1923 center = entity.method_31476();
        // Nothing moved and the radius is unchanged, so the current tickets still match.
        if (level == holder.level && center.equals(holder.center) && radius == holder.radius) {
            return;
        }

        Set<class_1923> wanted = new HashSet<>();
        // Covers a square of (2r+1)² chunks; radius 2 gives 25 chunks.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                wanted.add(new class_1923(center.field_9181 + dx, center.field_9180 + dz));
            }
        }

        // On a level change every old ticket is released in the old level first, since
        // holder.level still points there.
        if (level != holder.level) {
            release(holder);
        } else {
            /* Take back tickets for chunks that are no longer wanted. */
            Iterator<class_1923> has = holder.loaded.iterator();
            while (has.hasNext()) {
                class_1923 pos = has.next();
                if (!wanted.contains(pos)) {
                    // Removed with the same level and key used when adding, so it matches the
                    // ticket that was given.
                    level.method_14178().method_17300(TICKET, pos, 2, holder.ticketKey);
                    has.remove();
                }
            }
        }

        for (class_1923 pos : wanted) {
            // add is false for chunks already held, so no chunk gets a second ticket.
            if (holder.loaded.add(pos)) {
                level.method_14178().method_17297(TICKET, pos, 2, holder.ticketKey);
            }
        }
        holder.level = level;
        holder.center = center;
        holder.radius = radius;
    }

    private static void release(Holder holder) {
        // Without a level no tickets were given, but the state is reset either way.
        if (holder.level != null) {
            for (class_1923 pos : holder.loaded) {
                holder.level.method_14178().method_17300(TICKET, pos, 2, holder.ticketKey);
            }
        }
        holder.loaded.clear();
        holder.level = null;
        holder.center = null;
        holder.radius = -1;
    }
}
