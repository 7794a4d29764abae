package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.talsara.power.PlayerMaskPowers;
import net.talsara.tracking.PlayerMaskTracker;

/**
 * {@code /tma} — the player-mask family of commands.
 *
 * <pre>
 * /tma obfuscate &lt;targets&gt; [duration &lt;ticks&gt;] [viewers &lt;players&gt;]
 * /tma unobfuscate &lt;targets&gt;
 * /tma tablist hide &lt;targets&gt; [duration &lt;ticks&gt;] [viewers &lt;players&gt;]
 * /tma tablist show &lt;targets&gt;
 * /tma locator hide &lt;targets&gt; [duration &lt;ticks&gt;] [viewers &lt;players&gt;]
 * /tma locator show &lt;targets&gt;
 * </pre>
 */
public final class PlayerMaskCommand {

	/**
	 * Optional clauses of every subcommand that starts a mask: "duration" in ticks, and "viewers",
	 * which limits the mask to the listed players.
	 */
	private static final List<CommandOptions.Option> OPTIONS = List.of(
			CommandOptions.option("duration", IntegerArgumentType.integer(0)),
			CommandOptions.option("viewers", class_2186.method_9308())
	);

	private PlayerMaskCommand() { }

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		// PowerInvCommand and PowerTagCommand also register a tma literal with the same requires
		// predicate. Brigadier merges children of the same name under the root, so all the
		// subcommands end up under one tma node.
		dispatcher.register(class_2170.method_9247("tma").requires(source -> source.method_9259(2))
				// --- obfuscate -----------------------------------------------------------------
				.then(class_2170.method_9247("obfuscate")
						.then(CommandOptions.with(class_2170.method_9244("targets", class_2186.method_9308()), OPTIONS,
								ctx -> start(ctx, PlayerMaskTracker.Kind.OBFUSCATE))))
				.then(class_2170.method_9247("unobfuscate")
						.then(class_2170.method_9244("targets", class_2186.method_9308())
								.executes(ctx -> stop(ctx, PlayerMaskTracker.Kind.OBFUSCATE))))
				// --- tab list ------------------------------------------------------------------
				.then(class_2170.method_9247("tablist")
						.then(class_2170.method_9247("hide")
								.then(CommandOptions.with(class_2170.method_9244("targets", class_2186.method_9308()), OPTIONS,
										ctx -> start(ctx, PlayerMaskTracker.Kind.TAB_HIDE))))
						.then(class_2170.method_9247("show")
								.then(class_2170.method_9244("targets", class_2186.method_9308())
										.executes(ctx -> stop(ctx, PlayerMaskTracker.Kind.TAB_HIDE)))))
				// --- locator bar ---------------------------------------------------------------
				.then(class_2170.method_9247("locator")
						.then(class_2170.method_9247("hide")
								.then(CommandOptions.with(class_2170.method_9244("targets", class_2186.method_9308()), OPTIONS,
										ctx -> start(ctx, PlayerMaskTracker.Kind.LOCATOR_HIDE))))
						.then(class_2170.method_9247("show")
								.then(class_2170.method_9244("targets", class_2186.method_9308())
										.executes(ctx -> stop(ctx, PlayerMaskTracker.Kind.LOCATOR_HIDE))))));
	}

	/**
	 * The three masking subcommands share this handler and differ only in kind. The returned
	 * target count becomes the command's result.
	 */
	private static int start(CommandContext<class_2168> ctx, PlayerMaskTracker.Kind kind)
			throws CommandSyntaxException {
		Collection<class_3222> targets = class_2186.method_9312(ctx, "targets");

		// Without a duration clause the value is 0. The argument's lower bound of 0 keeps it from
		// being negative. The 0 is passed to putManual unchanged, and the summary mentions ticks
		// only when the value is above 0.
		int duration = CommandOptions.has(ctx, "duration") ? IntegerArgumentType.getInteger(ctx, "duration") : 0;

		// Without a viewers clause the set stays null rather than empty. The null goes to
		// PlayerMaskPowers.chosen and saveChosen, and it makes the summary leave out the viewer
		// scope.
		Set<UUID> viewers = null;
		if (CommandOptions.has(ctx, "viewers")) {
			viewers = new HashSet<>();
			// Viewers are kept as UUIDs in a HashSet, so a player selected twice is counted once
			// in "viewer(s)".
			for (class_3222 viewer : class_2186.method_9312(ctx, "viewers")) {
				viewers.add(viewer.method_5667());
			}
		}

		// One test object is built and shared by every target. saveChosen, by contrast, is called
		// again for each target.
		PlayerMaskTracker.ViewerTest test = PlayerMaskPowers.chosen(viewers);
		for (class_3222 target : targets) {
			PlayerMaskTracker.putManual(
					kind,
					target.method_5667(),
					test,
					PlayerMaskPowers.saveChosen(viewers),
					duration
			);
		}

		String what = switch (kind) {
			case OBFUSCATE -> "Obfuscated the name of ";
			case TAB_HIDE -> "Hid from the tab list: ";
			case LOCATOR_HIDE -> "Hid from the locator bar: ";
		};
		String who = targets.size() == 1 ? targets.iterator().next().method_7334().getName()
				: targets.size() + " players";
		String scope = viewers == null ? "" : " for " + viewers.size() + " viewer(s)";
		String when = duration > 0 ? " for " + duration + " ticks" : "";
		ctx.getSource().method_9226(() -> class_2561.method_43470(what + who + scope + when), true);
		return targets.size();
	}

	/**
	 * Only entries under PlayerMaskTracker.MANUAL are removed. A target counts only when remove
	 * returns true, so targets without such a mask are skipped silently.
	 */
	private static int stop(CommandContext<class_2168> ctx, PlayerMaskTracker.Kind kind)
			throws CommandSyntaxException {
		int removed = 0;
		for (class_3222 target : class_2186.method_9312(ctx, "targets")) {
			if (PlayerMaskTracker.remove(kind, target.method_5667(), PlayerMaskTracker.MANUAL)) {
				removed++;
			}
		}

		int count = removed;
		String what = switch (kind) {
			case OBFUSCATE -> "Stopped obfuscating ";
			case TAB_HIDE -> "Showing in the tab list again: ";
			case LOCATOR_HIDE -> "Showing on the locator bar again: ";
		};
		ctx.getSource().method_9226(() -> class_2561.method_43470(what + count + " player(s)"), true);
		return removed;
	}
}
