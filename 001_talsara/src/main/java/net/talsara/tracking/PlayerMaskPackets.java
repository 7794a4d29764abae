package net.talsara.tracking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2556;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_2596;
import net.minecraft.class_2658;
import net.minecraft.class_268;
import net.minecraft.class_2703;
import net.minecraft.class_2772;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5894;
import net.minecraft.class_5900;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_7417;
import net.minecraft.class_7438;
import net.minecraft.class_7439;
import net.minecraft.class_7827;
import net.talsara.compat.plp.LocatorCompat;
import net.talsara.mixin.PlayerInfoEntriesAccessor;
import net.talsara.mixin.TeamPacketInvoker;

/**
 * Rewrites the server's packets for a viewer that shouldn't see some of the
 * people on it: hidden players are taken off the player list, and masked names
 * are shown as obfuscated text.
 *
 * <p>Every function here returns the packet unchanged when there is nothing
 * to hide from the viewer.</p>
 *
 * <p>Most of the actual rewriting lives in {@link #text}, which anything
 * writing on a viewer's behalf should reuse.</p>
 */
public final class PlayerMaskPackets {
	/** The obfuscated (scrambled) text style. */
	private static final class_2583 MAGIC = class_2583.field_24360.method_36141(true);

	private PlayerMaskPackets() {
	}

	/**
	 * Rewrites {@code packet} for {@code viewer}: hides people from the player
	 * list and team packets, filters locator payloads, and obfuscates masked
	 * names in any text the packet carries.
	 */
	public static class_2596<?> rewrite(class_3222 viewer, class_2596<?> packet) {
		// Every early return hands back the very same packet object.
		if (!PlayerMaskTracker.active()) return packet;

		PlayerMaskTracker.ViewerState view = PlayerMaskTracker.stateFor(viewer);
		if (view == null) return packet;

		if (packet instanceof class_2703 playerList) return playerInfo(playerList, view);
		if (packet instanceof class_5900 teams) return team(viewer, teams, view);
		if (packet instanceof class_2658 payload) return LocatorCompat.filter(payload, view.locatorHidden());

		// Everything below only matters when someone's name is masked.
		if (view.obfuscated.isEmpty()) return packet;

		if (packet instanceof class_7439 message) {
			class_2561 content = text(message.comp_763(), view);
			// text returns its argument unchanged by identity when nothing matched. The == check
			// keeps the original packet in that case.
			return content == message.comp_763() ? packet : new class_7439(content, message.comp_906());
		}
		if (packet instanceof class_7438 chat) {
			class_2556.class_7603 type = bound(chat.comp_943(), view);
			// The unsigned content if there is any, otherwise the signed body's text.
			class_2561 preview = chat.comp_1103() != null
					? chat.comp_1103()
					: class_2561.method_43470(chat.comp_1102().comp_1090());
			class_2561 rewritten = text(preview, view);

			// Return the original object when neither side changed.
			if (type == chat.comp_943() && rewritten == preview) return packet;
			// The rewritten text goes into the unsigned content slot, and comp_1102 is passed
			// through untouched. If only the binding changed, the old unsigned content, possibly
			// null, is kept.
			return new class_7438(
					chat.comp_1099(), chat.comp_1100(), chat.comp_1101(),
					chat.comp_1102(), rewritten == preview ? chat.comp_1103() : rewritten,
					chat.comp_1104(), type
			);
		}
		if (packet instanceof class_7827 profileless) {
			class_2561 content = text(profileless.comp_1097(), view);
			class_2556.class_7603 type = bound(profileless.comp_1098(), view);
			return content == profileless.comp_1097() && type == profileless.comp_1098()
					? packet : new class_7827(content, type);
		}
		if (packet instanceof class_5904 title) {
			class_2561 content = text(title.method_34192(), view);
			return content == title.method_34192() ? packet : new class_5904(content);
		}
		if (packet instanceof class_5903 subtitle) {
			class_2561 content = text(subtitle.method_34190(), view);
			return content == subtitle.method_34190() ? packet : new class_5903(content);
		}
		if (packet instanceof class_5894 actionBar) {
			class_2561 content = text(actionBar.method_34155(), view);
			return content == actionBar.method_34155() ? packet : new class_5894(content);
		}
		if (packet instanceof class_2772 header) {
			class_2561 headerText = text(header.method_11908(), view);
			class_2561 footerText = text(header.method_11906(), view);
			return headerText == header.method_11908() && footerText == header.method_11906()
					? packet : new class_2772(headerText, footerText);
		}

		return packet;
	}

	/**
	 * Rewrites the sender and target names of a chat type binding.
	 */
	private static class_2556.class_7603 bound(class_2556.class_7603 type, PlayerMaskTracker.ViewerState view) {
		class_2561 name = text(type.comp_923(), view);
		class_2561 target = type.comp_924() == null ? null : text(type.comp_924(), view);
		return name == type.comp_923() && target == type.comp_924() ? type
				: new class_2556.class_7603(type.comp_922(), name, target);
	}

	private static class_2596<?> playerInfo(class_2703 packet, PlayerMaskTracker.ViewerState view) {
		EnumSet<class_2703.class_5893> actions = packet.method_46327();
		// names is true for either of these two actions. field_29139 is then forced onto the
		// rebuilt packet.
		boolean names = actions.contains(class_2703.class_5893.field_29136)
				|| actions.contains(class_2703.class_5893.field_29139);
		boolean listed = actions.contains(class_2703.class_5893.field_40700);

		List<class_2703.class_2705> entries = new ArrayList<>(packet.method_46329().size());
		boolean changed = false;
		for (class_2703.class_2705 entry : packet.method_46329()) {
			UUID uuid = entry.comp_1106();
			boolean shown = entry.comp_1108();
			class_2561 display = entry.comp_1111();

			// Only an update that carries the listed flag can unlist a hidden player.
			if (listed && shown && view.isHidden(uuid)) shown = false;

			if (names && view.isObfuscated(uuid)) {
				// With no display name, the profile's name is used, or "" when the entry has no
				// profile.
				display = magic(display != null ? display : class_2561.method_43470(
						entry.comp_1107() != null ? entry.comp_1107().getName() : ""
				));
			}

			if (shown != entry.comp_1108() || display != entry.comp_1111()) {
				changed = true;
				entry = new class_2703.class_2705(
						uuid, entry.comp_1107(), shown,
						entry.comp_1109(), entry.comp_1110(), display, entry.comp_1112()
				);
			}
			entries.add(entry);
		}
		// If no entry changed, the original packet goes out as is.
		if (!changed) return packet;

		EnumSet<class_2703.class_5893> newActions = EnumSet.copyOf(actions);
		// Make sure the masked display name is actually applied.
		if (names) newActions.add(class_2703.class_5893.field_29139);

		// Build it empty, then swap in the rewritten entries.
		class_2703 rebuilt = new class_2703(newActions, List.of());
		((PlayerInfoEntriesAccessor) rebuilt).tma$setEntries(entries);
		return rebuilt;
	}

	/**
	 * Pulls masked players out of team membership packets, and marks the teams
	 * dirty whenever a team a masked player is on gets updated. Rebuilds the
	 * packet only when it actually names them.
	 */
	private static class_2596<?> team(class_3222 viewer, class_5900 packet, PlayerMaskTracker.ViewerState view) {
		// Packets for mask teams are never altered.
		if (view.obfuscated.isEmpty() || PlayerMaskTracker.isMaskTeam(packet.method_34177())) return packet;

		// Teams are marked dirty whenever this packet's team is one an online masked player is on,
		// even if no name is removed below. Masked players who aren't online are skipped.
		for (UUID uuid : view.obfuscated) {
			class_3222 player = viewer.field_13995.method_3760().method_14602(uuid);
			class_268 team = player == null ? null
					: viewer.field_13995.method_3845().method_1164(player.method_5820());
			if (team != null && team.method_1197().equals(packet.method_34177())) {
				view.markTeamsDirty();
			}
		}

		Collection<String> holders = packet.method_34178();
		// An update without any player names touches no memberships.
		if (holders.isEmpty()) return packet;

		List<String> kept = new ArrayList<>();
		for (String holder : holders) {
			if (view.obfuscatedNamed(holder) == null) kept.add(holder);
		}
		// If every holder is kept, the original packet is returned.
		if (kept.size() == holders.size()) return packet;

		view.markTeamsDirty();
		int method = ((TeamPacketInvoker) packet).tma$getMethod();
		// The packet is rebuilt with the same team name, method and parameters; only the holder
		// list shrinks.
		return TeamPacketInvoker.tma$create(packet.method_34177(), method, packet.method_34179(), kept);
	}

	/**
	 * Rewrites masked names out of {@code text} for a viewer. Returns the
	 * same object when there's nothing to do, so callers can compare.
	 */
	public static class_2561 text(class_2561 text, PlayerMaskTracker.ViewerState view) {
		// A null text passes straight through, as does any text when nothing is masked.
		if (text == null || view.obfuscated.isEmpty()) return text;
		return walk(text, view);
	}

	private static class_2561 walk(class_2561 text, PlayerMaskTracker.ViewerState view) {
		class_2583 style = text.method_10866();

		// A hover on a masked player masks the whole component.
		class_2568 hover = style.method_10969();
		// If the hover is of the field_24344 kind and its field_24352 is masked, the whole
		// component, siblings included, is returned as magic. No further splitting is done.
		if (hover != null && hover.method_10892() == class_2568.class_5247.field_24344) {
			class_2568.class_5248 content = hover.method_10891(class_2568.class_5247.field_24344);
			if (content != null && view.isObfuscated(content.field_24352)) return magic(text);
		}

		Pattern hidden = view.pattern();
		boolean changed = false;
		class_2583 newStyle = scrub(style, hidden, view);
		if (newStyle != style) changed = true;

		class_7417 content = text.method_10851();
		class_5250 split = null;
		// hidden can be null, so plain text is split only when there is a pattern.
		if (content instanceof class_2585 plain && hidden != null) {
			split = split(plain.comp_737(), hidden);
		} else if (content instanceof class_2588 translatable) {
			Object[] args = translatable.method_11023();
			// The args are cloned so the original translatable is never modified. Only args that
			// changed differ by identity.
			Object[] newArgs = args.clone();
			boolean argsChanged = false;
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof class_2561 argText) {
					// Nested text args are walked even when hidden is null, so their hovers are
					// still checked.
					newArgs[i] = walk(argText, view);
				} else if (args[i] instanceof String argString && hidden != null) {
					class_5250 argSplit = split(argString, hidden);
					newArgs[i] = argSplit != null ? argSplit : argString;
				}
				argsChanged |= newArgs[i] != args[i];
			}
			if (argsChanged) {
				split = class_5250.method_43477(new class_2588(
						translatable.method_11022(), translatable.method_48323(), newArgs
				));
			}
		}
		changed |= split != null;

		List<class_2561> siblings = text.method_10855();
		List<class_2561> newSiblings = new ArrayList<>(siblings.size());
		for (class_2561 sibling : siblings) {
			class_2561 walked = walk(sibling, view);
			changed |= walked != sibling;
			newSiblings.add(walked);
		}

		if (!changed) return text;

		// The split parts sit before newSiblings, which keeps the reading order. The original
		// style is replaced by the scrubbed one.
		class_5250 result = split != null ? split : class_5250.method_43477(content);
		result.method_10862(newStyle);
		newSiblings.forEach(result::method_10852);
		return result;
	}

	/**
	 * Returns {@code text} with every hidden name broken out into its own run of
	 * magic text, or null if nothing matched.
	 */
	private static class_5250 split(String text, Pattern hidden) {
		Matcher matcher = hidden.matcher(text);
		// null tells walk that nothing matched, so the original content is reused.
		if (!matcher.find()) return null;

		class_5250 result = class_2561.method_43473();
		int last = 0;
		do {
			// Empty gaps between adjacent matches are skipped. For example, "hi Bob!" with Bob
			// hidden becomes "hi ", then magic "Bob", then "!".
			if (matcher.start() > last) {
				result.method_10852(class_2561.method_43470(text.substring(last, matcher.start())));
			}
			result.method_10852(class_2561.method_43470(matcher.group()).method_10862(MAGIC));
			last = matcher.end();
		} while (matcher.find());
		if (last < text.length()) {
			result.method_10852(class_2561.method_43470(text.substring(last)));
		}
		return result;
	}

	/**
	 * Drops click events and insertions that mention a hidden name from a
	 * style, and rewrites a text hover in which a hidden name can appear.
	 */
	private static class_2583 scrub(class_2583 style, Pattern hidden, PlayerMaskTracker.ViewerState view) {
		class_2583 out = style;

		class_2558 click = style.method_10970();
		// A match anywhere in the click value drops the whole click event; it isn't rewritten.
		if (click != null && hidden != null && hidden.matcher(click.method_10844()).find()) {
			out = out.method_10958(null);
		}

		String insertion = style.method_10955();
		if (insertion != null && hidden != null && hidden.matcher(insertion).find()) {
			out = out.method_10975(null);
		}

		class_2568 hover = style.method_10969();
		if (hover != null && hover.method_10892() == class_2568.class_5247.field_24342) {
			class_2561 value = hover.method_10891(class_2568.class_5247.field_24342);
			class_2561 walked = value == null ? null : walk(value, view);
			// walk returns the same object when nothing changed, so the hover is replaced only on
			// a real rewrite.
			if (walked != value) {
				out = out.method_10949(new class_2568(class_2568.class_5247.field_24342, walked));
			}
		}
		return out;
	}

	private static class_5250 magic(class_2561 text) {
		class_5250 result = class_5250.method_43477(text.method_10851());
		// Magic text also loses its click, insertion and hover, so the name can't be read back
		// from them. It recurses so that every sibling is masked too.
		result.method_10862(text.method_10866().method_36141(true)
				.method_10958(null).method_10975(null).method_10949(null));
		for (class_2561 sibling : text.method_10855()) {
			result.method_10852(magic(sibling));
		}
		return result;
	}
}
