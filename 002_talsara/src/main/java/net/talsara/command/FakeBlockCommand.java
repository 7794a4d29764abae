/*
 * Registers opp fakeblock set and clear and hands both to FakeBlockTracker. set shows a block
 * state at a position to a chosen group of players, with an optional duration that defaults to 0.
 * clear removes what is recorded at a position. Both act on the command source's world, and each
 * returns the number affected as its command result.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2257;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.talsara.tracking.FakeBlockTracker;

/**
 * Brigadier command that lets staff show a temporary block to specific players
 * (see FakeBlockTracker).
 *
 * <pre>
 * opp fakeblock set   &lt;pos&gt; &lt;block[state][{nbt}]&gt; &lt;viewers&gt; [duration &lt;ticks&gt;]
 * opp fakeblock clear &lt;pos&gt;
 * </pre>
 */
public final class FakeBlockCommand {
	private FakeBlockCommand() {
	}

	/**
	 * The block argument needs buildContext to parse block states. Duration is the only option,
	 * and CommandOptions wraps it so it may be left out.
	 */
	public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 buildContext) {
		dispatcher.register(class_2170.method_9247("opp")
			.requires(source -> source.method_9259(2))
			.then(class_2170.method_9247("fakeblock")
				.then(class_2170.method_9247("set").then(
					class_2170.method_9244("pos", class_2262.method_9698())
						.then(class_2170.method_9244("block", class_2257.method_9653(buildContext))
							.then(CommandOptions.with(class_2170.method_9244("viewers", class_2186.method_9308()),
								List.of(CommandOptions.option("duration", IntegerArgumentType.integer(0))),
								context -> set(context,
									CommandOptions.has(context, "duration") ? IntegerArgumentType.getInteger(context, "duration") : 0))))))
				.then(class_2170.method_9247("clear")
					.then(class_2170.method_9244("pos", class_2262.method_9698())
						.executes(FakeBlockCommand::clear)))));
	}

	private static int set(CommandContext<class_2168> context, int duration)
		throws CommandSyntaxException {
		class_2338 pos = class_2262.method_9696(context, "pos");
		class_2680 state = class_2257.method_9655(context, "block").method_9494();
		// Viewers are gathered as UUIDs in a set, so a player the selector matches twice is stored
		// and counted once.
		Set<UUID> viewers = new HashSet<>();
		for (class_3222 player : class_2186.method_9312(context, "viewers")) {
			viewers.add(player.method_5667());
		}
		class_3218 world = context.getSource().method_9225();
		// The block is placed in the world of the command source, whichever worlds the viewers are
		// in.
		FakeBlockTracker.place(world, pos, state, null, null, null, viewers, false, duration);
		// The result is the number of distinct viewers, and it also drives the plural: 1 gives "to
		// 1 player", 2 gives "to 2 players".
		int count = viewers.size();
		context.getSource().method_9226(() -> class_2561.method_43470(
			"Showing " + state.method_26204().method_9518().getString() + " at " + pos.method_23854()
				+ " to " + count + " player" + (count == 1 ? "" : "s")), true);
		return count;
	}

	private static int clear(CommandContext<class_2168> context) throws CommandSyntaxException {
		class_2338 pos = class_2262.method_9696(context, "pos");
		// removed is the count the tracker returns. When it is 0, it picks the "No fake block"
		// message and also becomes the command's result.
		int removed = FakeBlockTracker.clear(context.getSource().method_9225(), pos);
		context.getSource().method_9226(() -> class_2561.method_43470(removed == 0
			? "No fake block at " + pos.method_23854()
			: "Cleared the fake block at " + pos.method_23854()), true);
		return removed;
	}
}
