package net.talsara.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

/**
 * Lets optional flags appear in any order —
 * {@code opp x a a1 b b1 c c1} and {@code opp x a a1 c c1 b b1} parse the same —
 * by registering one subtree per ordering; see {@link #with}/{@link #has} below.
 */
final class CommandOptions {
	/** {@code null} suggestions means the argument type's own suggestions are used. */
	record Option(String name, ArgumentType<?> type, SuggestionProvider<class_2168> suggestions) {}

	private CommandOptions() {
	}

	static Option option(String name, ArgumentType<?> type) {
		return new Option(name, type, null);
	}

	static Option option(String name, ArgumentType<?> type, SuggestionProvider<class_2168> suggestions) {
		return new Option(name, type, suggestions);
	}

	/**
	 * Adds one literal child per option ({@code then(literal(opt).then(<tree for
	 * the remaining options>))}) and makes {@code command} executable at every
	 * level, so any subset of the options may be given. Builders mutate in
	 * place, so this can mutate {@code node} and hand it back.
	 *
	 * <p>Note: the tree is generated up-front, so its size grows factorially
	 * with the number of options; keep the option list short.
	 *
	 * @return {@code node} itself, for chaining
	 */
	static <T extends ArgumentBuilder<class_2168, T>> T with(T node, List<Option> options, Command<class_2168> command) {
		// The command is executable at this node, so it runs even if none of the remaining options
		// are given.
		node.executes(command);
		for (Option option : options) {
			// Each level gets a fresh copy, so removing the option does not disturb the loop over
			// the caller's list. Each option can appear at most once on any path.
			List<Option> rest = new ArrayList<>(options);
			rest.remove(option);
			// The value node uses the same name as the literal, so has and getInteger look the
			// option up by its name.
			RequiredArgumentBuilder<class_2168, ?> value = class_2170.method_9244(option.name(), option.type());
			if (option.suggestions() != null) {
				value.suggests(option.suggestions());
			}
			// With two options a and b, both a-then-b and b-then-a paths exist, and each stops
			// wherever the input ends.
			node.then(class_2170.method_9247(option.name()).then(with(value, rest, command)));
		}
		return node;
	}

	/**
	 * Whether an optional flag was provided and parsed. Brigadier's
	 * {@code CommandContext.getArgument} throws {@link IllegalArgumentException}
	 * when absent rather than returning null.
	 */
	static boolean has(CommandContext<class_2168> context, String name) {
		try {
			// Object.class matches any stored argument type, so only an absent name throws.
			context.getArgument(name, Object.class);
			return true;
		} catch (IllegalArgumentException ignored) {
			return false;
		}
	}
}
