package net.talsara.tracking;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2694;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Runs an action over a list of block positions in list order, handling at most {@code perTick}
 * loaded positions per tick. With {@code perTick <= 0} everything is handled at once. Each call is
 * its own job; overlapping jobs each visit their blocks.
 */
public final class ZoneTracker {

    /**
     * positions is a live iterator, so the list passed to run must not change while the job runs.
     */
    private record Job(
            class_5321<class_1937> level,
            Iterator<class_2338> positions,
            class_2350 direction,
            Consumer<Triple<class_1937, class_2338, class_2350>> action,
            Predicate<class_2694> condition,
            int perTick) {}

    private static final List<Job> JOBS = new ArrayList<>();

    private ZoneTracker() {}

    public static void run(class_3218 level, List<class_2338> positions, class_2350 direction,
                           Consumer<Triple<class_1937, class_2338, class_2350>> action,
                           Predicate<class_2694> condition, int perTick) {
        Job job = new Job(level.method_27983(), positions.iterator(), direction, action, condition, perTick);
        // The first batch runs right away. The job is kept only if positions remain.
        if (step(level, job)) JOBS.add(job);
    }

    public static void tick(MinecraftServer server) {
        if (JOBS.isEmpty()) return;
        // Copied and cleared so that jobs started by an action during this tick land in the fresh
        // list and aren't stepped twice.
        List<Job> current = new ArrayList<>(JOBS);
        JOBS.clear();
        for (Job job : current) {
            class_3218 level = server.method_3847(job.level());
            // A job whose level is gone is dropped.
            if (level != null && step(level, job)) JOBS.add(job);
        }
    }

    public static void clear() {
        JOBS.clear();
    }

    /** Handles one tick's worth of positions; returns whether any are left. */
    private static boolean step(class_3218 level, Job job) {
        // perTick <= 0 means no limit.
        int budget = job.perTick() <= 0 ? Integer.MAX_VALUE : job.perTick();
        while (budget > 0 && job.positions().hasNext()) {
            class_2338 pos = job.positions().next();
            if (!level.method_8477(pos)) continue; // unloaded positions are skipped without using budget
            budget--;
            // A position that fails the condition still uses budget.
            if (job.condition() != null && !job.condition().test(new class_2694(level, pos, false))) continue;
            job.action().accept(Triple.of(level, pos, job.direction()));
        }
        // Unloaded positions that were skipped are never revisited.
        return job.positions().hasNext();
    }
}
