package net.talsara.variables;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;

/**
 * {@code with_variables}: an Apoli action/condition whose inner JSON is a {@link Template}. On each use the template is filled in with the entity's
 * variables and the result is loaded as an ordinary Apoli action or condition; each distinct filled-in JSON is loaded once and cached on the template.
 */
public final class WithVariables {
    private static final class_2960 ID = TooManyAttributes.id("with_variables");
    /**
     * Same cap as Script: 262144 characters each way on the network.
     */
    private static final int MAX_SOURCE_LENGTH = 256 * 1024;

    private WithVariables() {}

    public static ActionFactory<class_1297> createEntityAction() {
        return new ActionFactory<>(ID, new SerializableData()
            .add("action", templateType(false)),
            (data, entity) -> {
                // Null means filling or loading failed and was already warned, so the action does
                // nothing.
                Consumer<class_1297> action = load(data.get("action"), ApoliDataTypes.ENTITY_ACTION, entity, null);
                if (action != null) action.accept(entity);
            });
    }

    public static ActionFactory<class_3545<class_1297, class_1297>> createBientityAction() {
        return new ActionFactory<>(ID, new SerializableData()
            .add("action", templateType(true)),
            (data, pair) -> {
                Consumer<class_3545<class_1297, class_1297>> action = load(data.get("action"), ApoliDataTypes.BIENTITY_ACTION,
                    pair.method_15442(), pair.method_15441());
                if (action != null) action.accept(pair);
            });
    }

    public static ConditionFactory<class_1297> createEntityCondition() {
        return new ConditionFactory<>(ID, new SerializableData()
            .add("condition", templateType(false)),
            (data, entity) -> {
                Predicate<class_1297> condition = load(data.get("condition"), ApoliDataTypes.ENTITY_CONDITION, entity, null);
                // A template that failed to fill or load tests as false.
                return condition != null && condition.test(entity);
            });
    }

    public static ConditionFactory<class_3545<class_1297, class_1297>> createBientityCondition() {
        return new ConditionFactory<>(ID, new SerializableData()
            .add("condition", templateType(true)),
            (data, pair) -> {
                Predicate<class_3545<class_1297, class_1297>> condition = load(data.get("condition"), ApoliDataTypes.BIENTITY_CONDITION,
                    pair.method_15442(), pair.method_15441());
                return condition != null && condition.test(pair);
            });
    }

    /** Fill the variable references in a command string with the entity's current values. */
    public static String fillCommand(String command, class_1297 entity) {
        // There is no bi-entity, so only this entity's variables fill the command.
        return Template.fillText(command, new EntityContext(entity, null));
    }

    private static SerializableDataType<Template> templateType(boolean bientity) {
        return new SerializableDataType<>(Template.class,
            (buf, template) -> buf.method_10788(template.source(), MAX_SOURCE_LENGTH),
            buf -> Template.parse(JsonParser.parseString(buf.method_10800(MAX_SOURCE_LENGTH)), bientity),
            data -> Template.parse(data, bientity));
    }

    /** Fill the template and load the result as the given Apoli type. Failures are warned once and give null, so the use does nothing. */
    private static <T> T load(Template template, SerializableDataType<?> type, class_1297 entity, class_1297 other) {
        JsonElement filled;
        try {
            filled = template.fill(new EntityContext(entity, other));
        } catch (RuntimeException e) {
            Script.warnOnce("with_variables: " + e.getMessage() + " in: " + template.source());
            return null;
        }
        // Each distinct filled-in JSON is loaded once and kept on the template.
        String key = filled.toString();
        // A null result means this JSON has not been loaded yet.
        Object result = template.cached(key);
        if (result == null) {
            try {
                // Failed loads are not cached, so the same JSON is read again on each use. The
                // warning still appears only once.
                result = type.read(filled);
            } catch (RuntimeException e) {
                Script.warnOnce("with_variables: Apoli couldn't load the filled-in JSON ("
                    + e.getMessage() + "): " + key);
                return null;
            }
            template.cache(key, result);
        }
        // This cast is unchecked, so T must match what the given type reads.
        return (T) result;
    }
}
