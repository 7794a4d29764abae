/*
 * Registers the action_on_chat power type and hooks two server chat events that evaluate it. Each
 * ChatPower normalises its substrings once when it is built, so matches only has to lowercase the
 * message when the power ignores case. The ALLOW_CHAT_MESSAGE handler checks the speaker's
 * OUTGOING powers and decides whether the message may go out. The CHAT_MESSAGE handler checks the
 * INCOMING powers of every other player the server lists. In both handlers matching happens inside
 * the handler, while fire calls go through runOnServer with target lists taken at match time.
 */
package net.talsara.power;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;
import net.talsara.TooManyAttributes;

/**
 * Chat powers. {@code action_on_chat} scans a player's own outgoing chat and/or other players'
 * incoming chat for substrings and, on a match, runs an entity action on the listening player
 * plus a bi-entity action against the other players involved (outgoing matches may also cancel
 * the chat message).
 *
 * Fired actions are run on the server thread, directly when already on it, otherwise as a
 * queued server task.
 */
public final class TmaChatPowers {

    /**
     * ANY succeeds on the first substring found; ALL needs every substring, and with ordered set
     * each one must start after the previous one ends.
     */
    public enum Match { ANY, ALL }
    public enum Direction { OUTGOING, INCOMING, BOTH }

    /**
     * These let power data hold Match and Direction values; register uses them as the types of the
     * match and direction fields.
     */
    private static final SerializableDataType<Match> MATCH = SerializableDataType.enumValue(Match.class);
    private static final SerializableDataType<Direction> DIRECTION = SerializableDataType.enumValue(Direction.class);

    private TmaChatPowers() {}

    public static class ChatPower extends Power {
        private final List<String> substrings;
        private final Match match;
        private final boolean ordered;
        private final boolean caseSensitive;
        private final Direction direction;
        private final boolean hideMessage;
        private final Consumer<class_1297> entityAction;
        private final Consumer<class_3545<class_1297, class_1297>> bientityAction;
        private final Predicate<class_3545<class_1297, class_1297>> bientityCondition;

        ChatPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
            super(type, entity);
            // Read first because the substring copy below depends on it.
            this.caseSensitive = data.getBoolean("case_sensitive");
            List<String> raw = data.get("substrings");
            this.substrings = new ArrayList<>();
            // Lowercasing here with Locale.ROOT keeps the stored form independent of the server's
            // default locale and matches how the message is lowercased in matches.
            for (String s : raw) substrings.add(caseSensitive ? s : s.toLowerCase(Locale.ROOT));
            this.match = data.get("match");
            this.ordered = data.getBoolean("ordered");
            this.direction = data.get("direction");
            this.hideMessage = data.getBoolean("hide_message");
            this.entityAction = data.get("entity_action");
            this.bientityAction = data.get("bientity_action");
            this.bientityCondition = data.get("bientity_condition");
        }

        /**
         * BOTH accepts either side; OUTGOING and INCOMING accept only their own.
         */
        boolean listensTo(Direction side) {
            return direction == Direction.BOTH || direction == side;
        }

        /** @return whether the message satisfies the configured substrings/match mode. */
        boolean matches(String text) {
            // Without this guard an empty list in ALL mode would fall through the loop and return
            // true.
            if (substrings.isEmpty()) return false;
            String haystack = caseSensitive ? text : text.toLowerCase(Locale.ROOT);
            if (match == Match.ANY) {
                for (String s : substrings) {
                    if (haystack.contains(s)) return true;
                }
                return false;
            }
            // from is where the next substring may start and only limits the search when ordered
            // is set. For [ab, cd] on "cdab", unordered finds ab at 2 and cd at 0 and passes;
            // ordered then searches cd from 4 and fails.
            int from = 0;
            for (String s : substrings) {
                int at = haystack.indexOf(s, ordered ? from : 0);
                if (at < 0) return false;
                // Skipping past the whole match means ordered hits cannot overlap: [aba, ab] on
                // "abab" finds aba at 0, then searches ab from 3 and fails.
                from = at + s.length();
            }
            return true;
        }

        /** Runs the power's own entity action, then the bi-entity action against each of the given players. */
        void fire(List<class_3222> others) {
            // The entity action runs once per call, even when the list of others is empty.
            if (entityAction != null) entityAction.accept(entity);
            if (bientityAction == null) return;
            for (class_3222 other : others) {
                // The power holder is always the first constructor argument and the other player
                // the second, for both the condition and the action.
                class_3545<class_1297, class_1297> pair = new class_3545<>(entity, other);
                // Each player is tested on its own, so one failing player does not stop the rest;
                // a null condition lets every player through.
                if (bientityCondition != null && !bientityCondition.test(pair)) continue;
                bientityAction.accept(pair);
            }
        }
    }

    public static void register() {
        // The lambda keeps the parsed data and builds a new ChatPower for each holder. substrings
        // has no default and must be given; case_sensitive defaults to true and direction to BOTH.
        PowerFactory<ChatPower> factory = new PowerFactory<>(
                TooManyAttributes.id("action_on_chat"),
                new SerializableData()
                        .add("substrings", SerializableDataTypes.STRINGS)
                        .add("match", MATCH, Match.ANY)
                        .add("ordered", SerializableDataTypes.BOOLEAN, false)
                        .add("case_sensitive", SerializableDataTypes.BOOLEAN, true)
                        .add("direction", DIRECTION, Direction.BOTH)
                        .add("hide_message", SerializableDataTypes.BOOLEAN, false)
                        .add("entity_action", ApoliDataTypes.ENTITY_ACTION, null)
                        .add("bientity_action", ApoliDataTypes.BIENTITY_ACTION, null)
                        .add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null),
                data -> (type, entity) -> new ChatPower(type, entity, data)
        ).allowCondition();

        // Power JSON can refer to action_on_chat only after the factory is in this registry under
        // its serializer id.
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);

        // Outgoing: the speaker's own powers, aimed at every other online player. Any matching
        // hide_message power cancels the message.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            String text = message.method_44862();
            List<ChatPower> matched = new ArrayList<>();
            boolean hide = false;
            // All matching powers are collected before any decision, so hide reflects every one of
            // them.
            for (ChatPower power : PowerHolderComponent.getPowers(sender, ChatPower.class)) {
                if (power.listensTo(Direction.OUTGOING) && power.matches(text)) {
                    matched.add(power);
                    // Powers without hide_message still fire when another matching power hides the
                    // message.
                    hide |= power.hideMessage;
                }
            }
            if (!matched.isEmpty()) {
                // othersThan returns a new list, so the queued task sees the players present at
                // match time.
                List<class_3222> others = othersThan(sender);
                runOnServer(sender.field_13995, () -> {
                    for (ChatPower power : matched) power.fire(others);
                });
            }
            // The allow result is decided now, before any deferred action has run.
            return !hide;
        });

        // Incoming: other players' powers listening for the speaker, after the message was sent.
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> {
            String text = message.method_44862();
            // Every listener aims at the speaker only, so this single immutable list is shared by
            // all of them.
            List<class_3222> senderOnly = List.of(sender);
            for (class_3222 listener : othersThan(sender)) {
                // Matches are grouped per listener, giving each listener its own task.
                List<ChatPower> matched = new ArrayList<>();
                for (ChatPower power : PowerHolderComponent.getPowers(listener, ChatPower.class)) {
                    if (power.listensTo(Direction.INCOMING) && power.matches(text)) {
                        matched.add(power);
                    }
                }
                if (!matched.isEmpty()) {
                    // The listener runs the action; the speaker is the one it is aimed at.
                    runOnServer(sender.field_13995, () -> {
                        for (ChatPower power : matched) power.fire(senderOnly);
                    });
                }
            }
        });
    }

    private static List<class_3222> othersThan(class_3222 sender) {
        // Copying first means remove changes only the copy; remove drops the first entry equal to
        // sender.
        List<class_3222> others = new ArrayList<>(sender.field_13995.method_3760().method_14571());
        others.remove(sender);
        return others;
    }

    private static void runOnServer(MinecraftServer server, Runnable task) {
        if (server.method_18854()) task.run();
        else server.execute(task);
    }
}
