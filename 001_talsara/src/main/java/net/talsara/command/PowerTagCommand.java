/*
 * Prints read-only views of PowerTags. list with no argument gives a header with the tag count,
 * then one line per tag with its power count. list with a tag checks that the tag exists, prints a
 * header with its entries, then one line per member power. of looks up every tag that admits a
 * given power id. Each handler returns the number of items it reports as the command result.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.talsara.power.PowerTags;

/**
 * {@code /tma powertag} — the server-side view of {@link PowerTags}: what is defined and which
 * powers answer to it.
 *
 * <pre>
 * /tma powertag list                list every tag and how many powers it holds
 * /tma powertag list &lt;tag&gt;          its member powers and the entries they were written as
 * /tma powertag of &lt;power&gt;           reverse lookup: which tags admit this power
 * </pre>
 */
public final class PowerTagCommand {

	private static final DynamicCommandExceptionType UNKNOWN_TAG =
			new DynamicCommandExceptionType(
					tag -> class_2561.method_43470("No power tag " + tag + " is defined in any data/<namespace>/tma_power_tags.json"));

	/**
	 * The lambda queries PowerTags.tags() each time suggestions are requested, so the list follows
	 * the current tag data.
	 */
	private static final SuggestionProvider<class_2168> TAGS =
			(ctx, builder) -> class_2172.method_9265(PowerTags.tags(), builder);

	private PowerTagCommand() { }

	/**
	 * The tag argument is a greedy string, so it takes the rest of the input: a tag may contain
	 * spaces, and nothing can follow it.
	 */
	public static void register(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(class_2170.method_9247("tma").requires(source -> source.method_9259(2))
				.then(class_2170.method_9247("powertag")
						.then(class_2170.method_9247("list")
								.executes(PowerTagCommand::listAll)
								.then(class_2170.method_9244("tag", StringArgumentType.greedyString())
										.suggests(TAGS)
										.executes(PowerTagCommand::listOne)))
						.then(class_2170.method_9247("of")
								.then(class_2170.method_9244("power", class_2232.method_9441())
										.executes(PowerTagCommand::of)))));
	}

	private static int listAll(CommandContext<class_2168> ctx) {
		Collection<String> tags = PowerTags.tags();
		ctx.getSource().method_9226(() -> class_2561.method_43470(tags.size() + " power tag" + (tags.size() == 1 ? "" : "s")), false);
		for (String tag : tags) {
			// The count is computed outside the message lambda so that it is captured as a plain
			// value.
			int count = PowerTags.powersIn(tag).size();
			ctx.getSource().method_9226(() -> class_2561.method_43470("  " + tag + ": " + count + " power" + (count == 1 ? "" : "s")), false);
		}
		return tags.size();
	}

	private static int listOne(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		String tag = StringArgumentType.getString(ctx, "tag");
		// Because of this check, a misspelt tag fails with UNKNOWN_TAG instead of printing a list
		// of zero powers.
		if (!PowerTags.exists(tag)) {
			throw UNKNOWN_TAG.create(tag);
		}

		List<String> powers = PowerTags.powersIn(tag);
		// The header shows the member count and, after "written as", the entries joined by commas
		// from PowerTags.entriesOf.
		ctx.getSource().method_9226(() -> class_2561.method_43470(tag + ": " + powers.size() + " power" + (powers.size() == 1 ? "" : "s")
				+ ", written as " + String.join(", ", PowerTags.entriesOf(tag))), false);
		for (String power : powers) {
			ctx.getSource().method_9226(() -> class_2561.method_43470("  " + power), false);
		}
		return powers.size();
	}

	/**
	 * An unknown power id is not an error here; it prints "has no tags" and returns 0.
	 */
	private static int of(CommandContext<class_2168> ctx) {
		class_2960 power = class_2232.method_9443(ctx, "power");
		Collection<String> tags = PowerTags.tagsOf(power);
		ctx.getSource().method_9226(() -> class_2561.method_43470(tags.isEmpty()
				? power + " has no tags"
				: power + ": " + String.join(", ", tags)), false);
		return tags.size();
	}
}
