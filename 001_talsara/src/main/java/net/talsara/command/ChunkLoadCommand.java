/*
 * Builds the /tma chunkload command, limited to sources passing the level 2 permission check, with
 * start, stop and list branches that forward to ChunkLoadTracker. start and stop both use the
 * fixed key "action", so stop only ends loads started under that key. Each handler sends a summary
 * and returns a count as the command result.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.talsara.tracking.ChunkLoadTracker;

/** {@code /tma chunkload}. */
public final class ChunkLoadCommand {
  /**
   * Optional trailing arguments for start; both reject negative values. When left out, radius
   * defaults to 1 and duration to 0.
   */
  private static final List<CommandOptions.Option> OPTIONS = List.of(
      CommandOptions.option("radius", IntegerArgumentType.integer(0)),
          CommandOptions.option("duration", IntegerArgumentType.integer(0))
  );

  private ChunkLoadCommand() {}

  public static void register(CommandDispatcher<class_2168> dispatcher) {
    // Registers a tma literal that Brigadier merges with the tma roots added by the other
    // commands, so each command contributes its own branch under the same root.
    dispatcher.register(class_2170.method_9247("tma")
        .requires(src -> src.method_9259(2))
        .then(class_2170.method_9247("chunkload")
            .then(class_2170.method_9247("start")
                .then(CommandOptions.with(class_2170.method_9244("targets", class_2186.method_9306()), OPTIONS, ctx ->
                                start(ctx,
                                        CommandOptions.has(ctx, "radius") ? IntegerArgumentType.getInteger(ctx, "radius") : 1,
                                        CommandOptions.has(ctx, "duration") ? IntegerArgumentType.getInteger(ctx, "duration") : 0))
                )
            )
            .then(class_2170.method_9247("stop")
                .then(class_2170.method_9244("targets", class_2186.method_9306())
                    .executes(ChunkLoadCommand::stop)))
            .then(class_2170.method_9247("list")
                .executes(ChunkLoadCommand::list))));
  }

  /**
   * Starts one load per target, then reports the square size as side = 2*radius+1, so radius 1
   * gives 3x3 and radius 0 gives 1x1; a duration of 0 is reported as running until stopped.
   */
  private static int start(CommandContext<class_2168> ctx, int radius, int durationTicks)
      throws CommandSyntaxException {
    Collection<? extends class_1297> targets = class_2186.method_9317(ctx, "targets");
    for (class_1297 target : targets) {
      ChunkLoadTracker.start(target, "action", radius, durationTicks);
    }
    int side = 2 * radius + 1;
    // A single target is named; several are summarised by count, for example "4 entities".
    String subject = targets.size() == 1 ? targets.iterator().next().method_5477().getString()
        : targets.size() + " entities";
    ctx.getSource().method_9226(() -> class_2561.method_43470(
        "Loading " + side + "x" + side + " chunks around " + subject
            + (durationTicks > 0 ? " for " + durationTicks + " ticks" : " until stopped")), true);
    return targets.size();
  }

  /**
   * Counts only the targets for which the tracker reports a stopped load, so targets without one
   * are left out of both the result and the message.
   */
  private static int stop(CommandContext<class_2168> ctx) throws CommandSyntaxException {
    int stopped = 0;
    for (class_1297 target : class_2186.method_9317(ctx, "targets")) {
      if (ChunkLoadTracker.stop(target.method_5667(), "action")) {
        stopped++;
      }
    }
    // Copied into an effectively final local because the feedback lambda cannot capture the
    // counter that was incremented in the loop.
    int finalStopped = stopped;
    ctx.getSource().method_9226(() -> class_2561.method_43470(
        "Stopped chunk loading on " + finalStopped + " entit" + (finalStopped == 1 ? "y" : "ies")), true);
    return stopped;
  }

  /**
   * Sends one feedback line per tracker entry, or a single notice when there are none; it returns
   * the number of entries, so an empty list yields 0.
   */
  private static int list(CommandContext<class_2168> ctx) {
    List<String> lines = ChunkLoadTracker.describeAll();
    if (lines.isEmpty()) {
      ctx.getSource().method_9226(() -> class_2561.method_43470("No entities are loading chunks"), false);
    }
    for (String line : lines) {
      ctx.getSource().method_9226(() -> class_2561.method_43470(line), false);
    }
    return lines.size();
  }
}
