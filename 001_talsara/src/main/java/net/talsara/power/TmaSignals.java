package net.talsara.power;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;

/**
 * Lightweight, server-scoped broadcast between entities.
 * <ul>
 *   <li>{@code too-many-attributes:action_on_signal} — runs a power's actions when a matching signal
 *       is emitted. Match by {@code signals}, a list of glob-style strings ({@code "*"} matches any
 *       run of characters); the <strong>namespace</strong> is prepended whenever a pattern has
 *       no {@code ':'} of its own. Options: {@code entity_action}, {@code bientity_action} and
 *       {@code bientity_condition}.</li>
 *   <li>{@code too-many-attributes:emit_signal} — entity action broadcasting a signal: the namespace
 *       and trimmed lowercase normalisation apply, {@code radius} limits it to nearby entities, and
 *       omitting it broadcasts server-wide.</li>
 * </ul>
 *
 * <p>The broadcast is <strong>synchronous, before the emit action returns</strong>. Signals emitted from
 * inside signal actions are delivered, but no deeper than 8 levels.
 */
public final class TmaSignals {

    /** Emits caused by an emit are delivered; past here they are dropped with a warning. */
    private static final int MAX_DEPTH = 8;

    /** Current nesting of deliveries; without the depth cap an emitting listener loops. */
    private static int depth;

    private TmaSignals() {}

    /** The same rule applies to emitters and matchers alike, or a pattern would miss itself. */
    static String normalize(String raw) {
        // Example: " Mod:Ping " becomes "mod:ping", and "ping" becomes "too-many-attributes:ping".
        // A lone "*" is left bare so it matches every namespace, but "*ping" is still prefixed.
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        return normalized.indexOf(':') < 0 && !normalized.equals("*")
                ? "too-many-attributes:" + normalized
                : normalized;
    }

    /**
     * Runs the actions when a matching signal is emitted.
     */
    public static class SignalPower extends Power {
        /**
         * Compiled once when the power is created, not on every emit.
         */
        private final List<Pattern> patterns = new ArrayList<>();
        private final Consumer<class_1297> entityAction;
        private final Consumer<class_3545<class_1297, class_1297>> bientityAction;
        private final Predicate<class_3545<class_1297, class_1297>> bientityCondition;

        SignalPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
            super(type, entity);
            // signals has no default, so it is always given. An empty list makes a power that
            // listens to nothing.
            for (String signal : data.<List<String>>get("signals")) {
                patterns.add(toPattern(normalize(signal)));
            }
            this.entityAction = data.get("entity_action");
            this.bientityAction = data.get("bientity_action");
            this.bientityCondition = data.get("bientity_condition");
        }

        boolean listensTo(String signal) {
            for (Pattern pattern : patterns) {
                // Matching covers the whole string, so "a:ping" does not hear "a:ping2".
                if (pattern.matcher(signal).matches()) return true;
            }
            return false;
        }

        /** The pair is listener first, caster second. */
        void receive(class_1297 caster) {
            class_3545<class_1297, class_1297> pair = new class_3545<>(entity, caster);
            // The caster is never null here, so unlike the event powers the condition always gets
            // a full pair.
            if (bientityCondition != null && !bientityCondition.test(pair)) return;
            if (entityAction != null) entityAction.accept(entity);
            if (bientityAction != null) bientityAction.accept(pair);
        }

        private static Pattern toPattern(String glob) {
            List<String> parts = new ArrayList<>();
            // The -1 limit keeps trailing empty parts, so "a:*" still ends in ".*". Each literal
            // part is quoted so that "." and other regex characters match only themselves.
            for (String part : glob.split("\\*", -1)) parts.add(Pattern.quote(part));
            return Pattern.compile(String.join(".*", parts));
        }
    }

    public static void register() {
        PowerFactory<SignalPower> power = new PowerFactory<SignalPower>(TooManyAttributes.id("action_on_signal"),
                new SerializableData()
                        .add("signals", SerializableDataTypes.STRINGS)
                        .add("entity_action", ApoliDataTypes.ENTITY_ACTION, null)
                        .add("bientity_action", ApoliDataTypes.BIENTITY_ACTION, null)
                        .add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null),
                data -> (type, entity) -> new SignalPower(type, entity, data)
        ).allowCondition();
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, power.getSerializerId(), power);

        ActionFactory<class_1297> emit = new ActionFactory<>(TooManyAttributes.id("emit_signal"),
                new SerializableData()
                        .add("signal", SerializableDataTypes.STRING)
                        .add("radius", SerializableDataTypes.DOUBLE, null),
                (data, entity) -> emit(entity, normalize(data.getString("signal")), data.get("radius")));
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, emit.getSerializerId(), emit);
    }

    /** Returns the number of listeners heard, for diagnostics; 0 when the caster is not in a server level. */
    public static int emit(class_1297 caster, String signal, Double radius) {
        if (!(caster.method_37908() instanceof class_3218 level)) return 0;
        // A top-level emit runs at depth 0, and nested emits at depths 1 to 7 still deliver; one
        // at depth 8 is dropped. The counter is static, so it spans every caster and signal.
        if (depth >= MAX_DEPTH) {
            TooManyAttributes.LOGGER.warn("[signals] {} was sent more than {} levels deep inside other signals; dropped to stop a loop", signal, MAX_DEPTH);
            return 0;
        }
        // Recipients are gathered first and notified second: the actions may summon, kill or move
        // entities, and the radius was measured against the broadcast as it was.
        List<SignalPower> listeners = new ArrayList<>();
        if (radius != null) {
            // The box is a cheap first cut; the squared-distance test then keeps only entities
            // within a true sphere of that radius.
            class_238 box = caster.method_5829().method_1014(radius);
            double radiusSq = radius * radius;
            for (class_1309 living : level.method_8390(class_1309.class, box,
                    candidate -> candidate != caster && candidate.method_5858(caster) <= radiusSq)) {
                collect(living, signal, listeners);
            }
        } else {
            // Every loaded living entity in every level of the server.
            for (class_3218 other : level.method_8503().method_3738()) {
                for (class_1297 entity : other.method_27909()) {
                    if (entity != caster && entity instanceof class_1309 living) collect(living, signal, listeners);
                }
            }
        }
        // Raised only around delivery, so collecting recipients never counts toward the cap. The
        // finally block restores it even when an action throws.
        depth++;
        try {
            for (SignalPower listener : listeners) listener.receive(caster);
        } finally {
            depth--;
        }
        // This counts powers, not entities: one entity with two matching powers counts twice.
        return listeners.size();
    }

    private static void collect(class_1297 entity, String signal, List<SignalPower> out) {
        // Every matching power on an entity is added, not just the first.
        for (SignalPower power : PowerHolderComponent.getPowers(entity, SignalPower.class)) {
            if (power.listensTo(signal)) out.add(power);
        }
    }
}
