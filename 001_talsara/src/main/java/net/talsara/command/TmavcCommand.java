/*
 * Registers the tmavc command tree, which starts and stops broadcasting for the executing player
 * and mutes, unmutes, deafens or undeafens selected players. All of that state lives in
 * BroadcastTracker, MuteTracker and DeafenTracker. Broadcast branches act on the executor obtained
 * through method_9207, while mute and deafen act on a target selector and report how many players
 * they touched. Every branch sits behind the same requires predicate on the root node.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.talsara.tracking.BroadcastTracker;
import net.talsara.tracking.DeafenTracker;
import net.talsara.tracking.MuteTracker;

public final class TmavcCommand {
    private TmavcCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("tmavc").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("broadcast")
                        .then(class_2170.method_9247("start")
                                .executes(ctx -> startBroadcast(ctx, null))
                                .then(class_2170.method_9244("listeners", class_2186.method_9308())
                                        .executes(ctx -> startBroadcast(ctx, class_2186.method_9312(ctx, "listeners")))))
                        .then(class_2170.method_9247("stop")
                                .executes(ctx -> {
                                    // stop sends its feedback and returns 1 unconditionally,
                                    // whatever BroadcastTracker.stop finds for this sender.
                                    class_3222 sender = ctx.getSource().method_9207();
                                    BroadcastTracker.stop(sender);
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("Stopped broadcasting."), true);
                                    return 1;
                                })))
                .then(class_2170.method_9247("mute")
                        .then(class_2170.method_9247("start")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(ctx -> {
                                            // Each mute and deafen branch applies its tracker call
                                            // to every resolved player, then returns the player
                                            // count as the command result.
                                            Collection<class_3222> players = class_2186.method_9312(ctx, "targets");
                                            players.forEach(MuteTracker::mute);
                                            return report(ctx, "Muted", players.size());
                                        })))
                        .then(class_2170.method_9247("stop")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(ctx -> {
                                            Collection<class_3222> players = class_2186.method_9312(ctx, "targets");
                                            players.forEach(MuteTracker::unmute);
                                            return report(ctx, "Unmuted", players.size());
                                        }))))
                .then(class_2170.method_9247("deafen")
                        .then(class_2170.method_9247("start")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(ctx -> {
                                            Collection<class_3222> players = class_2186.method_9312(ctx, "targets");
                                            players.forEach(DeafenTracker::deafen);
                                            return report(ctx, "Deafened", players.size());
                                        })))
                        .then(class_2170.method_9247("stop")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(ctx -> {
                                            Collection<class_3222> players = class_2186.method_9312(ctx, "targets");
                                            players.forEach(DeafenTracker::undeafen);
                                            return report(ctx, "Undeafened", players.size());
                                        })))));
    }

    /**
     * Returns 1 on both paths. When listeners are given, they are reduced to a fixed set of UUIDs
     * at the moment the command runs.
     */
    private static int startBroadcast(CommandContext<class_2168> ctx, Collection<class_3222> listeners) throws CommandSyntaxException {
        class_3222 sender = ctx.getSource().method_9207();

        if (listeners == null) {
            // With no listeners the predicate accepts every pair; both forms pass Long.MAX_VALUE
            // as the last argument.
            BroadcastTracker.start(sender, pair -> true, Long.MAX_VALUE);
            ctx.getSource().method_9226(() -> class_2561.method_43470("Started broadcasting to everyone."), true);
        } else {
            // Only UUIDs go into the HashSet, so the predicate holds no player objects, and a
            // player selected twice collapses to one entry.
            Set<UUID> ids = new HashSet<>();
            for (class_3222 player : listeners) {
                ids.add(player.method_5667());
            }
            // Each pair is matched by the UUID from method_15441().method_5667() against the
            // snapshot, so a player who was not in the selector result when start ran is never
            // accepted by this filter.
            BroadcastTracker.start(sender, pair -> ids.contains(pair.method_15441().method_5667()), Long.MAX_VALUE);
            // The count is the size of the selector result; selecting three players reports
            // Started broadcasting to 3 player(s).
            int count = listeners.size();
            ctx.getSource().method_9226(() -> class_2561.method_43470("Started broadcasting to " + count + " player(s)."), true);
        }
        return 1;
    }

    /**
     * Shared feedback for mute and deafen: verb Muted with count 2 sends Muted 2 player(s). and
     * the command returns 2.
     */
    private static int report(CommandContext<class_2168> ctx, String verb, int count) {
        ctx.getSource().method_9226(() -> class_2561.method_43470(verb + " " + count + " player(s)."), true);
        return count;
    }
}
