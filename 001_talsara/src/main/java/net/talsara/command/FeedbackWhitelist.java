package net.talsara.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.minecraft.class_1928;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The command-feedback whitelist: a game rule, {@link #KEY}, set with
 * {@code /gamerule whitelistFeedback <names>}. It holds a list of player names
 * and defaults to empty; empty allows everyone, any non-empty value allows only
 * the players named in it.
 *
 * <p>Built on Fabric API's GameRuleRegistry.
 */
public final class FeedbackWhitelist {
	/** Sentinel name that clears the whitelist back to allow-everyone. */
	private static final String CLEAR = "none";

	/** The backing value: a space-separated list of allowed player names. */
	public static final class NameList extends class_1928.class_4315<NameList> {
		/** As typed, de-duplicated (first spelling wins); empty means allow everyone. */
		private List<String> names = List.of();
		/** Lowercased {@link #names}, for case-insensitive membership tests. */
		private Set<String> lowercase = Set.of();

		public NameList(class_1928.class_4314<NameList> type) {
			super(type);
		}

		/** The allowed names as typed. */
		public List<String> names() {
			return Collections.unmodifiableList(names);
		}

		@Override
		protected void method_20776(CommandContext<class_2168> context, String argument) {
			set(StringArgumentType.getString(context, argument));
		}

		@Override
		protected void method_20777(String value) {
			set(value);
		}

		/** Splits {@code value} on spaces and/or commas; "none" (any case) is skipped. */
		private void set(String value) {
			List<String> parsed = new ArrayList<>();
			Set<String> seen = new HashSet<>();
			// Trimming first avoids a leading empty token. Runs of spaces or commas count as one
			// separator. For example, "A, a none  B" gives [A, B].
			for (String token : value.trim().split("[\\s,]+")) {
				if (token.isEmpty() || token.equalsIgnoreCase(CLEAR)) {
					continue;
				}
				// The lowercase form decides duplicates, so the first spelling is kept and later
				// case variants are dropped.
				if (seen.add(token.toLowerCase(Locale.ROOT))) {
					parsed.add(token);
				}
			}
			this.names = List.copyOf(parsed);
			// names and lowercase must always be replaced together so membership tests match the
			// names shown.
			this.lowercase = Set.copyOf(seen);
		}

		@Override
		public String method_20779() {
			// Joined with single spaces, so parsing this string again gives the same list.
			return String.join(" ", names);
		}

		/** Displayed when the rule is queried bare. */
		@Override
		public String toString() {
			// An empty list displays as "none", which set parses back to empty.
			return names.isEmpty() ? CLEAR : method_20779();
		}

		@Override
		public int method_20781() {
			return names.size();
		}

		@Override
		protected NameList method_20782() {
			return this;
		}

		@Override
		protected NameList method_27338() {
			// The copy shares both collections. set replaces them and never changes them in place,
			// so later edits to one rule value do not reach the other.
			NameList copy = new NameList(field_19417);
			copy.names = this.names;
			copy.lowercase = this.lowercase;
			return copy;
		}

		@Override
		public void method_27337(NameList other, MinecraftServer server) {
			// Both fields are taken from the same source together.
			this.names = other.names;
			this.lowercase = other.lowercase;
			method_20778(server);
		}
	}

	/** The game-rule type, registered with Fabric's GameRuleRegistry. */
	public static final class_1928.class_4314<NameList> TYPE = new class_1928.class_4314<>(
		StringArgumentType::greedyString,
		NameList::new,
		// No change callback needed.
		(server, value) -> {
		},
		(visitor, key, type) -> visitor.method_20762(key, type)
	);

	/** The game rule itself: {@code /gamerule whitelistFeedback}. */
	public static final class_1928.class_4313<NameList> KEY = GameRuleRegistry.register(
		"whitelistFeedback", class_1928.class_5198.field_24099, TYPE);

	/**
	 * Whether the player is named in the whitelist, or the whitelist is empty.
	 */
	public static boolean allows(class_3222 player) {
		NameList list = player.field_13995.method_3767().method_20746(KEY);
		// Both sides are lowercased with Locale.ROOT, so the match ignores case the same way
		// regardless of the server's locale.
		return list.lowercase.isEmpty()
			|| list.lowercase.contains(player.method_7334().getName().toLowerCase(Locale.ROOT));
	}

	private FeedbackWhitelist() {
	}

	/**
	 * Forces class init (and therefore {@link #KEY}'s registration) at mod
	 * startup, rather than lazily the first time something happens to touch it.
	 */
	public static void register() {
	}
}
