/*
 * Builds the packet one viewer should receive by looking up that viewer's PlayerMaskTracker state
 * and branching on the packet's type: player info entries can be unlisted or given magic display
 * names, team packets lose masked members, and every text-carrying packet type has its components
 * passed through text. Text rewriting walks a component tree recursively through content,
 * translation arguments, styles, hover tooltips and siblings, and rebuilds a node only when
 * something beneath it changed. Each helper returns its input instance when nothing changed, and
 * callers compare by reference to decide between a new packet and the original.
 */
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
import net.talsara.mixin.PlayerInfoEntriesAccessor;
import net.talsara.mixin.TeamPacketInvoker;

/**
 * Rewrites outgoing packets for a viewer whose screen carries {@link PlayerMaskTracker} state, replacing every reference to a
 * masked player with an obfuscated equivalent.
 *
 * <p>A viewer with nothing masked costs only the {@code active()} early-out. Identity is what signals "no rewrite", so
 * unaffected subtrees share structure with the original.
 */
public final class PlayerMaskPackets {
    /**
     * Shared style with the magic flag set, applied to each name segment that split wraps; magic()
     * sets the same flag on a copied style instead.
     */
    private static final class_2583 MAGIC = class_2583.field_24360.method_36141(true);

    private PlayerMaskPackets() {}

    /** Returns the packet to send {@code viewer}: a rewritten copy when it carries masked content, the original otherwise. */
    public static class_2596<?> rewrite(class_3222 viewer, class_2596<?> packet) {
        // When the tracker reports no masking at all, every packet goes out untouched.
        if (!PlayerMaskTracker.active()) {
            return packet;
        }
        PlayerMaskTracker.ViewerState state = PlayerMaskTracker.stateFor(viewer);
        // A viewer with no state sees nothing masked.
        if (state == null) {
            return packet;
        }
        if (packet instanceof class_2703 info) {
            return playerInfo(info, state);
        }
        if (packet instanceof class_5900 team) {
            return team(viewer, team, state);
        }
        // Every remaining branch only rewrites text, and text returns its input unchanged when
        // this set is empty, so returning here skips the type checks below.
        if (state.obfuscated.isEmpty()) {
            return packet;
        }
        if (packet instanceof class_7439 chat) {
            // text returns the same component when no mask applies, so an unchanged message reuses
            // the original packet.
            class_2561 chat_rewrite = text(chat.comp_763(), state);
            return chat_rewrite == chat.comp_763() ? packet
                    : new class_7439(chat_rewrite, chat.comp_906());
        }
        if (packet instanceof class_7438 signed) {
            class_2556.class_7603 link = bound(signed.comp_943(), state);
            // When comp_1103 is null, comp_1102().comp_1090() is wrapped as a literal so that body
            // can still be scanned for masked names.
            class_2561 unsigned = signed.comp_1103() != null ? signed.comp_1103()
                    : class_2561.method_43470(signed.comp_1102().comp_1090());
            class_2561 unsigned_rewrite = text(unsigned, state);
            if (link == signed.comp_943() && unsigned_rewrite == unsigned) {
                return packet;
            }
            // The rewritten body goes into the comp_1103 slot while comp_1102 is passed on as is;
            // if only the binding changed, the original comp_1103, possibly null, is kept so no
            // body is added that was not there.
            return new class_7438(signed.comp_1099(), signed.comp_1100(), signed.comp_1101(), signed.comp_1102(),
                    unsigned_rewrite == unsigned ? signed.comp_1103() : unsigned_rewrite,
                    signed.comp_1104(), link);
        }
        if (packet instanceof class_7827 disguised) {
            class_2561 message = text(disguised.comp_1097(), state);
            class_2556.class_7603 link = bound(disguised.comp_1098(), state);
            // Either part changing alone builds a new packet, with the other part reused as is.
            return message == disguised.comp_1097() && link == disguised.comp_1098() ? packet
                    : new class_7827(message, link);
        }
        // title, subtitle and actionbar each carry one component and are rebuilt only when text
        // returns a different instance.
        if (packet instanceof class_5904 title) {
            class_2561 rewrite = text(title.method_34192(), state);
            return rewrite == title.method_34192() ? packet : new class_5904(rewrite);
        }
        if (packet instanceof class_5903 subtitle) {
            class_2561 rewrite = text(subtitle.method_34190(), state);
            return rewrite == subtitle.method_34190() ? packet : new class_5903(rewrite);
        }
        if (packet instanceof class_5894 actionbar) {
            class_2561 rewrite = text(actionbar.method_34155(), state);
            return rewrite == actionbar.method_34155() ? packet
                    : new class_5894(rewrite);
        }
        // Header and footer are rewritten independently, and text passes a null one through as
        // null.
        if (packet instanceof class_2772 tab) {
            class_2561 header = text(tab.method_11908(), state);
            class_2561 footer = text(tab.method_11906(), state);
            return header == tab.method_11908() && footer == tab.method_11906() ? packet
                    : new class_2772(header, footer);
        }
        // Any other packet type is sent unchanged.
        return packet;
    }

    /** Rewrites the name and target components of a chat type binding. */
    private static class_2556.class_7603 bound(class_2556.class_7603 link, PlayerMaskTracker.ViewerState state) {
        class_2561 name = text(link.comp_923(), state);
        // A null team name stays null, so the reference comparison below still counts it as
        // unchanged.
        class_2561 teamName = link.comp_924() == null ? null : text(link.comp_924(), state);
        return name == link.comp_923() && teamName == link.comp_924()
                ? link : new class_2556.class_7603(link.comp_922(), name, teamName);
    }

    /** Obfuscate display names and unlist hidden players in a player info update. */
    private static class_2596<?> playerInfo(class_2703 packet, PlayerMaskTracker.ViewerState state) {
        EnumSet<class_2703.class_5893> actions = packet.method_46327();
        boolean names = actions.contains(class_2703.class_5893.field_29136)
                || actions.contains(class_2703.class_5893.field_29139);
        boolean listing = actions.contains(class_2703.class_5893.field_40700);
        List<class_2703.class_2705> entries = new ArrayList<>(packet.method_46329().size());
        boolean changed = false;
        for (class_2703.class_2705 entry : packet.method_46329()) {
            UUID uuid = entry.comp_1106();
            boolean listed = entry.comp_1108();
            class_2561 display_name = entry.comp_1111();
            // Unlisting applies only to entries flagged listed in a packet that carries the
            // listing action, so an already unlisted entry is left alone.
            if (listing && listed && state.isHidden(uuid)) {
                listed = false;
            }
            if (names && state.isObfuscated(uuid)) {
                // With no display name, one is built from the profile's name, or an empty string
                // when the profile is null, so the masked entry still gets a magic name.
                display_name = magic(display_name != null ? display_name
                        : class_2561.method_43470(entry.comp_1107() != null ? entry.comp_1107().getName() : ""));
            }
            // Entries are rebuilt only when listed or the display name changed by reference;
            // unchanged entries are reused.
            if (listed != entry.comp_1108() || display_name != entry.comp_1111()) {
                changed = true;
                entry = new class_2703.class_2705(uuid, entry.comp_1107(), listed,
                        entry.comp_1109(), entry.comp_1110(), display_name, entry.comp_1112());
            }
            entries.add(entry);
        }
        if (!changed) {
            return packet;
        }
        // The action set is copied rather than mutated, and field_29139 is added whenever names is
        // set, so it is present even when only field_29136 brought names in.
        EnumSet<class_2703.class_5893> action_set = EnumSet.copyOf(actions);
        if (names) {
            action_set.add(class_2703.class_5893.field_29139);
        }
        // Constructed with an empty list, then filled with the rebuilt entries through the
        // accessor.
        class_2703 copy = new class_2703(action_set, List.of());
        ((PlayerInfoEntriesAccessor) copy).opp$setEntries(entries);
        return copy;
    }

    /**
     * Strips masked members from a team packet, flagging the viewer's teams as dirty when the packet touches a team a masked
     * player belongs to or when members are removed.
     *
     * <p>Packets for {@link PlayerMaskTracker#isMaskTeam(String) mask teams} are left alone.
     */
    private static class_2596<?> team(class_3222 viewer, class_5900 packet, PlayerMaskTracker.ViewerState state) {
        if (state.obfuscated.isEmpty() || PlayerMaskTracker.isMaskTeam(packet.method_34177())) {
            return packet;
        }
        // For each masked player who is online, the team found for their method_5820 name is
        // compared with this packet's team; a match dirties the viewer's teams whatever members
        // the packet lists, and offline masked players are skipped.
        for (UUID uuid : state.obfuscated) {
            class_3222 masked = viewer.field_13995.method_3760().method_14602(uuid);
            class_268 held = masked == null ? null
                    : viewer.field_13995.method_3845().method_1164(masked.method_5820());
            if (held != null && held.method_1197().equals(packet.method_34177())) {
                state.markTeamsDirty();
            }
        }
        Collection<String> members = packet.method_34178();
        if (members.isEmpty()) {
            return packet;
        }
        List<String> kept = new ArrayList<>();
        for (String member : members) {
            if (state.obfuscatedNamed(member) == null) {
                kept.add(member);
            }
        }
        // Equal sizes mean nothing was dropped, so the original is sent.
        if (kept.size() == members.size()) {
            return packet;
        }
        state.markTeamsDirty();
        // The replacement keeps the team name, the packet's method and its method_34179 value, but
        // carries only the kept members.
        return TeamPacketInvoker.opp$create(packet.method_34177(),
                ((TeamPacketInvoker) packet).opp$getMethod(), packet.method_34179(), kept);
    }

    /** Rewrite a component for the viewer: a {@code show_entity} hover naming a masked uuid turns the whole component magic,
     *  and text matching a masked name is wrapped magic in place. Returns the same instance when nothing changed.
     */
    public static class_2561 text(class_2561 text, PlayerMaskTracker.ViewerState state) {
        if (text == null || state.obfuscated.isEmpty()) {
            return text;
        }
        return walk(text, state);
    }

    private static class_2561 walk(class_2561 node, PlayerMaskTracker.ViewerState state) {
        class_2583 style = node.method_10866();
        class_2568 hover = style.method_10969();
        // When the hover entity's uuid is masked, the node and all its siblings come back as a
        // magic copy without any text scanning.
        if (hover != null && hover.method_10892() == class_2568.class_5247.field_24344) {
            class_2568.class_5248 entity = hover.method_10891(class_2568.class_5247.field_24344);
            if (entity != null && state.isObfuscated(entity.field_24352)) {
                return magic(node);
            }
        }
        // pattern() may be null, in which case literal splitting and click or insertion checks are
        // skipped while translation components and text hovers are still walked.
        Pattern vanish = state.pattern();
        boolean dirty = false;
        // scrub returns the same style instance when nothing changed, so reference inequality
        // marks this node dirty.
        class_2583 new_style = scrub(style, vanish, state);
        if (new_style != style) {
            dirty = true;
        }
        class_7417 content = node.method_10851();
        class_5250 mutable = null;
        // A null split result means no match and leaves mutable null.
        if (content instanceof class_2585 literal && vanish != null) {
            mutable = split(literal.comp_737(), vanish);
        } else if (content instanceof class_2588 translate) {
            Object[] args = translate.method_11023();
            // args is cloned so the original translation keeps its arguments; changed records any
            // slot whose reference differs after walking or splitting.
            Object[] new_args = args.clone();
            boolean changed = false;
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof class_2561 component) {
                    new_args[i] = walk(component, state);
                } else if (args[i] instanceof String string && vanish != null) {
                    class_5250 replacement = split(string, vanish);
                    new_args[i] = replacement != null ? replacement : string;
                }
                changed |= new_args[i] != args[i];
            }
            if (changed) {
                // The new translation keeps the key and the method_48323 value, with only the
                // arguments replaced.
                mutable = class_5250.method_43477(new class_2588(translate.method_11022(),
                        translate.method_48323(), new_args));
            }
        }
        dirty |= mutable != null;
        List<class_2561> siblings = node.method_10855();
        List<class_2561> new_siblings = new ArrayList<>(siblings.size());
        // Every sibling is walked, and a change in any of them forces this node to be rebuilt so
        // the new child can be attached.
        for (class_2561 sibling : siblings) {
            class_2561 rewritten = walk(sibling, state);
            dirty |= rewritten != sibling;
            new_siblings.add(rewritten);
        }
        // An untouched node is returned as is, sharing the original subtree.
        if (!dirty) {
            return node;
        }
        // Only style or siblings changed, so the original content is reused in a fresh mutable
        // node.
        if (mutable == null) {
            mutable = class_5250.method_43477(content);
        }
        mutable.method_10862(new_style);
        // Rewritten siblings are appended after the content, so for a split literal they come
        // after its segment children.
        new_siblings.forEach(mutable::method_10852);
        return mutable;
    }

    /** Break a literal into segments, wrapping each hidden-name match magic. Null when nothing matched. */
    private static class_5250 split(String text, Pattern vanish) {
        Matcher matcher = vanish.matcher(text);
        // No match returns null so callers can tell the literal needs no rewrite.
        if (!matcher.find()) {
            return null;
        }
        class_5250 out = class_2561.method_43473();
        int cursor = 0;
        // Example: with a pattern matching Steve, "hi Steve!" yields the children "hi ", a magic
        // "Steve" and "!"; a match at the start adds no empty leading segment and one at the end
        // no trailing segment.
        do {
            if (matcher.start() > cursor) {
                out.method_10852(class_2561.method_43470(text.substring(cursor, matcher.start())));
            }
            out.method_10852(class_2561.method_43470(matcher.group()).method_10862(MAGIC));
            cursor = matcher.end();
        } while (matcher.find());
        if (cursor < text.length()) {
            out.method_10852(class_2561.method_43470(text.substring(cursor)));
        }
        return out;
    }

    /** Drop click events and insertions carrying names and recurse into nested hover tooltips. */
    private static class_2583 scrub(class_2583 style, Pattern vanish, PlayerMaskTracker.ViewerState state) {
        class_2583 out = style;
        class_2558 click = style.method_10970();
        // A click event is removed outright, not rewritten, when its method_10844 value matches
        // the pattern.
        if (click != null && vanish != null && vanish.matcher(click.method_10844()).find()) {
            out = out.method_10958(null);
        }
        String insertion = style.method_10955();
        // An insertion matching the pattern is removed in the same way.
        if (insertion != null && vanish != null && vanish.matcher(insertion).find()) {
            out = out.method_10975(null);
        }
        class_2568 hover = style.method_10969();
        // Only text hovers are recursed into; other hover kinds, including entity hovers for
        // unmasked uuids, are kept.
        if (hover != null && hover.method_10892() == class_2568.class_5247.field_24342) {
            class_2561 tooltip = hover.method_10891(class_2568.class_5247.field_24342);
            class_2561 new_tooltip = tooltip == null ? null : walk(tooltip, state);
            // The hover is replaced only when walk rebuilt the tooltip, so an unchanged style
            // stays the same instance.
            if (new_tooltip != tooltip) {
                out = out.method_10949(new class_2568(class_2568.class_5247.field_24342, new_tooltip));
            }
        }
        return out;
    }

    /** Copy of {@code original} and its siblings, obfuscated and stripped of click, insertion and hover. */
    private static class_5250 magic(class_2561 original) {
        class_5250 out = class_5250.method_43477(original.method_10851());
        // Click, insertion and hover are cleared because any of them could still carry the name
        // that the magic flag hides.
        out.method_10862(original.method_10866()
                .method_36141(true)
                .method_10958(null)
                .method_10975(null)
                .method_10949(null));
        // Siblings are copied recursively, so the whole subtree turns magic even where a sibling
        // held no masked name.
        for (class_2561 sibling : original.method_10855()) {
            out.method_10852(magic(sibling));
        }
        return out;
    }
}
