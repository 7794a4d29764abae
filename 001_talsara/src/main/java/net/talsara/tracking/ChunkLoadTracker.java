/*
 * Keeps each tracked entity's chunk tickets matched to the named sources that hold it, with all
 * state in static fields and no synchronization. start and stop add or remove a source and then
 * call update. update takes the largest radius, builds the square around the entity's chunk,
 * releases tickets outside it and adds the missing ones. release drops all of a holder's tickets
 * through the level they were added in. tick counts down timed sources, drops holders with no
 * sources left or whose class_1309 entity satisfies method_29504, re-finds the entity by UUID, and
 * reruns update when something moved or a source ended.
 */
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
 * Keeps the chunks around tracked entities loaded through chunk tickets. Each entity may be
 * held by several named sources; the largest radius among them decides the square of chunks
 * kept around the entity's current chunk, and the tickets follow the entity as it moves.
 */
public final class ChunkLoadTracker {

    /** Ticket distance used for every chunk in the square. */
    private static final int TICKET_DISTANCE = 2;

    /**
     * The ticket argument is a holder's key, ordered with Integer::compare.
     */
    private static final class_3230<Integer> TICKET =
            class_3230.method_14291("too-many-attributes:entity_chunk_loader", Integer::compare);

    /**
     * radius is already clamped to 0 or more; ticksLeft is -1 for an untimed source, otherwise the
     * ticks still to run.
     */
    private record Source(int radius, int ticksLeft) {}

    private static final class Holder {
        final UUID id;
        /**
         * Unique per holder until clear. It is passed as the argument of every add and remove, so
         * this holder always removes with the same value it added with.
         */
        final int ticketKey;
        /**
         * Replaced whenever start runs again or resolve finds another instance by UUID.
         */
        class_1297 entity;
        /**
         * Keeps insertion order, which is the order describeAll lists sources in.
         */
        final Map<String, Source> sources = new LinkedHashMap<>();
        // What is currently loaded. Diffed against what is wanted rather than released
        // wholesale, because a shrinking radius should not unload what it still needs.
        class_3218 level;
        class_1923 center;
        /**
         * -1 means nothing is loaded; 0 is a real radius that keeps a single chunk.
         */
        int radius = -1;
        final Set<class_1923> loaded = new HashSet<>();

        Holder(UUID id, int ticketKey, class_1297 entity) {
            this.id = id;
            this.ticketKey = ticketKey;
            this.entity = entity;
        }
    }

    private static final Map<UUID, Holder> HOLDERS = new HashMap<>();
    private static int nextTicketKey = 1;

    public static final String ACTION_SOURCE = "action";

    private ChunkLoadTracker() {}

    public static void start(class_1297 entity, String source, int radius, int ticks) {
        if (!(entity.method_37908() instanceof class_3218)) return;
        if (entity instanceof class_1309 living && living.method_29504()) return;

        Holder holder = HOLDERS.computeIfAbsent(entity.method_5667(),
                id -> new Holder(id, nextTicketKey++, entity));
        holder.entity = entity;
        // Example: start(e, "x", -3, 0) stores radius 0 and ticksLeft -1, so one chunk is kept
        // with no time limit.
        Source wanted = new Source(Math.max(0, radius), ticks > 0 ? ticks : -1);
        Source had = holder.sources.get(source);
        // Re-applying an untimed source with the same radius changes nothing.
        if (had != null && had.radius == wanted.radius && had.ticksLeft <= 0 && wanted.ticksLeft <= 0) return;
        // A timed source always replaces the old entry and restarts its countdown; update still
        // returns early if level, chunk and largest radius are unchanged.
        holder.sources.put(source, wanted);
        update(holder);
    }

    /** True when something stopped. */
    public static boolean stop(UUID entity, String source) {
        Holder holder = HOLDERS.get(entity);
        // An unknown entity or an unknown source changes nothing and returns false.
        if (holder == null || holder.sources.remove(source) == null) return false;
        if (holder.sources.isEmpty()) {
            // The last source leaving releases every ticket and forgets the holder, so a later
            // start gets a new key.
            release(holder);
            HOLDERS.remove(entity);
        } else {
            update(holder);
        }
        return true;
    }

    /** The entity is gone: releases every ticket held for it. */
    public static void entityGone(UUID entity) {
        Holder holder = HOLDERS.remove(entity);
        if (holder != null) release(holder);
    }

    public static boolean isLoading(class_1297 entity) {
        return HOLDERS.containsKey(entity.method_5667());
    }

    /** One line per tracked entity, describing what it keeps loaded and why. */
    public static List<String> describeAll() {
        List<String> lines = new ArrayList<>();
        for (Holder holder : HOLDERS.values()) {
            // Falls back to the UUID when no entity instance is held.
            String name = holder.entity != null ? holder.entity.method_5477().getString()
                    : holder.id.toString();
            String where = holder.center == null ? "nowhere yet"
                    : holder.center.field_9181 + ", " + holder.center.field_9180
                        + " in " + holder.level.method_27983().method_29177();
            List<String> sources = new ArrayList<>();
            holder.sources.forEach((key, source) -> sources.add(key + " r" + source.radius
                    + (source.ticksLeft > 0 ? " " + source.ticksLeft + "t" : "")));
            lines.add(name + ": " + holder.loaded.size() + " chunks around chunk "
                    + where + " (" + String.join(", ", sources) + ")");
        }
        return lines;
    }

    public static void tick(MinecraftServer server) {
        Iterator<Holder> iterator = HOLDERS.values().iterator();
        while (iterator.hasNext()) {
            Holder holder = iterator.next();
            // A source at 1 is on its last tick and is removed; larger counts drop by one below,
            // and -1 is left alone. Example: ticks 3 becomes 2, then 1, and is removed on the
            // third call.
            boolean changed = holder.sources.entrySet().removeIf(entry -> entry.getValue().ticksLeft == 1);
            holder.sources.replaceAll((key, source) -> source.ticksLeft > 1
                    ? new Source(source.radius, source.ticksLeft - 1) : source);
            if (holder.sources.isEmpty()) {
                release(holder);
                iterator.remove();
                continue;
            }
            // Null when the entity can't be found; the holder then keeps its tickets until its
            // sources end or it is stopped.
            class_1297 entity = resolve(server, holder);
            if (entity instanceof class_1309 living && living.method_29504()) {
                release(holder);
                iterator.remove();
                continue;
            }
            // Reruns update when a source ended, or when the found entity is in another level or
            // chunk than the recorded one.
            if (changed || entity != null
                    && (entity.method_37908() != holder.level
                    || !entity.method_31476().equals(holder.center))) {
                update(holder);
            }
        }
    }

    public static void clear() {
        // Forgets every holder without removing its tickets from any level.
        HOLDERS.clear();
        nextTicketKey = 1;
    }

    private static class_1297 resolve(MinecraftServer server, Holder holder) {
        class_1297 entity = holder.entity;
        // The held instance is kept while method_31481 is false. Otherwise the lookup goes by UUID
        // through method_3760, then through each level unless the held instance was a class_1657,
        // and any hit is stored.
        if (entity != null && !entity.method_31481()) return entity;
        class_1297 found = server.method_3760().method_14602(holder.id);
        if (found == null && !(entity instanceof class_1657)) {
            for (class_3218 level : server.method_3738()) {
                found = level.method_14190(holder.id);
                if (found != null) break;
            }
        }
        if (found != null) holder.entity = found;
        return found;
    }

    /**
     * Bring the loaded set in line with the largest radius the sources want around the
     * entity's current chunk.
     */
    private static void update(Holder holder) {
        class_1297 entity = holder.entity;
        if (entity == null || entity.method_31481()
                || !(entity.method_37908() instanceof class_3218 level)) return;

        int radius = 0;
        for (Source source : holder.sources.values()) {
            radius = Math.max(radius, source.radius);
        }
        class_1923 center = entity.method_31476();
        // The same level, chunk and radius mean the loaded set already matches.
        if (level == holder.level && center.equals(holder.center) && radius == holder.radius) return;

        Set<class_1923> wanted = new HashSet<>();
        // A radius r gives a (2r+1) by (2r+1) square, so r=2 wants 25 chunks.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                wanted.add(new class_1923(center.field_9181 + x, center.field_9180 + z));
            }
        }

        if (level != holder.level) {
            // Different chunk manager entirely: the old tickets have to be released through
            // the old level.
            release(holder);
        } else {
            // In the same level only positions outside the new square lose their tickets.
            // Shrinking from radius 2 to 1 on one center releases the 16 outer chunks and keeps 9;
            // moving one chunk east at radius 1 releases 3 and adds 3.
            Iterator<class_1923> it = holder.loaded.iterator();
            while (it.hasNext()) {
                class_1923 pos = it.next();
                if (!wanted.contains(pos)) {
                    level.method_14178().method_17300(TICKET, pos, TICKET_DISTANCE, holder.ticketKey);
                    it.remove();
                }
            }
        }

        for (class_1923 pos : wanted) {
            // add returns true only for a position without a ticket yet, so this holder puts at
            // most one ticket on each chunk.
            if (holder.loaded.add(pos)) {
                level.method_14178().method_17297(TICKET, pos, TICKET_DISTANCE, holder.ticketKey);
            }
        }
        // Recorded last, so the early return above compares against what is actually loaded.
        holder.level = level;
        holder.center = center;
        holder.radius = radius;
    }

    private static void release(Holder holder) {
        // A null level means nothing was loaded since the last release.
        if (holder.level != null) {
            for (class_1923 pos : holder.loaded) {
                holder.level.method_14178().method_17300(TICKET, pos, TICKET_DISTANCE, holder.ticketKey);
            }
        }
        holder.loaded.clear();
        holder.level = null;
        holder.center = null;
        holder.radius = -1;
    }
}
