/*
 * Registers opp chunkload behind a source predicate and forwards each subcommand to
 * ChunkLoadTracker. Every entry it starts is tagged "action", and stop asks the tracker to end the
 * "action" entry by entity UUID. start reads radius and duration through CommandOptions, so both
 * are optional and may come in either order. When absent they default to 1 chunk and 0 ticks.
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

/**
 * Keeps the chunks around entities force loaded, server-side.
 *
 * <pre>
 * opp chunkload start  <targets> [radius <chunks>] [duration <ticks>]
 * opp chunkload stop   <targets>
 * opp chunkload list
 * </pre>
 *
 * Works on any entity. A duration of 0 loads until stopped.
 */
public final class ChunkLoadCommand {
	/**
	 * Both options reject negatives. Radius 0 is accepted and gives a side of 1, reported as 1x1.
	 */
	private static final List<CommandOptions.Option> OPTIONS = List.of(
		CommandOptions.option("radius", IntegerArgumentType.integer(0)),
		CommandOptions.option("duration", IntegerArgumentType.integer(0)));

	private ChunkLoadCommand() {
	}

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(class_2170.method_9247("opp")
			.requires(source -> source.method_9259(2))
			.then(class_2170.method_9247("chunkload")
				.then(class_2170.method_9247("start").then(
					CommandOptions.with(class_2170.method_9244("targets", class_2186.method_9306()), OPTIONS,
						context -> start(context,
							CommandOptions.has(context, "radius") ? IntegerArgumentType.getInteger(context, "radius") : 1,
							CommandOptions.has(context, "duration") ? IntegerArgumentType.getInteger(context, "duration") : 0))))
				.then(class_2170.method_9247("stop")
					.then(class_2170.method_9244("targets", class_2186.method_9306())
						.executes(ChunkLoadCommand::stop)))
				.then(class_2170.method_9247("list")
					.executes(ChunkLoadCommand::list))));
	}

	private static int start(CommandContext<class_2168> context, int radius, int duration)
		throws CommandSyntaxException {
		Collection<? extends class_1297> targets = class_2186.method_9317(context, "targets");
		for (class_1297 entity : targets) {
			ChunkLoadTracker.start(entity, "action", radius, duration);
		}
		// This is the side of the square reported back: radius 2 gives 2*2+1 = 5, shown as 5x5.
		int side = 2 * radius + 1;
		// A single target is named; more are reported by count, e.g. "3 entities".
		String who = targets.size() == 1
			? targets.iterator().next().method_5477().getString()
			: targets.size() + " entities";
		context.getSource().method_9226(() -> class_2561.method_43470("Loading " + side + "x" + side
			+ " chunks around " + who + (duration > 0 ? " for " + duration + " ticks" : " until stopped")), true);
		// Returns the number of targets, each of which was passed to the tracker.
		return targets.size();
	}

	private static int stop(CommandContext<class_2168> context) throws CommandSyntaxException {
		int stopped = 0;
		for (class_1297 entity : class_2186.method_9317(context, "targets")) {
			// Counts only entities for which the tracker reports a stopped entry, so targets that
			// were not loading add nothing.
			if (ChunkLoadTracker.stop(entity.method_5667(), "action")) {
				stopped++;
			}
		}
		// The feedback lambda cannot capture the mutated counter, so it uses this effectively
		// final copy.
		int count = stopped;
		context.getSource().method_9226(() -> class_2561.method_43470(
			"Stopped chunk loading on " + count + " entit" + (count == 1 ? "y" : "ies")), true);
		return count;
	}

	private static int list(CommandContext<class_2168> context) {
		List<String> lines = ChunkLoadTracker.describeAll();
		if (lines.isEmpty()) {
			context.getSource().method_9226(() -> class_2561.method_43470("No entities are loading chunks"), false);
		}
		for (String line : lines) {
			context.getSource().method_9226(() -> class_2561.method_43470(line), false);
		}
		// Returns the number of lines, which is 0 when nothing is loading and only the fallback
		// message was sent.
		return lines.size();
	}
}
