package net.talsara.variables;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import net.minecraft.class_1297;
import net.minecraft.class_3545;
import net.talsara.OriginsPowerfulPowers;

/**
 * The action {@code origins-powerful-powers:modify_variable} (entity and bientity alike): applies the
 * {@code operation} to the script {@code variable} with the given {@code value}, run like a one-line script.
 *
 * <pre>
 * { "type": "origins-powerful-powers:modify_variable",
 *   "variable": "my_var",
 *   "operation": "add",     // add (default), set, subtract, multiply, divide, modulo, min, max, and, or, xor, shift_left, shift_right, unsigned_shift_right
 *   "value": "1" }
 * </pre>
 *
 * {@code value} is a script expression, so it can be, say, {@code "my_int + 1"}.
 */
public final class ModifyVariableAction {

    /** {@code "operation"}: the ID of one of the {@link net.talsara.variables.ModifyOperation}. */
    private static final SerializableDataType<ModifyOperation> OPERATION;

    static {
        // Each operation's ID maps to its constant, so "operation": "shift_left" in the data reads
        // as SHIFT_LEFT.
        BiMap<String, ModifyOperation> ids = HashBiMap.create();
        for (ModifyOperation operation : ModifyOperation.values()) ids.put(operation.id(), operation);
        OPERATION = SerializableDataType.mapped(ModifyOperation.class, ids);
    }

    /** The {@code "variable"} field: the source text plus the parsed reference. */
    private record Target(String source, Node.Var variable) {}

    /** The {@code "value"} field: the source text plus the parsed expression. */
    private record Value(String source, Node expression) {}

    private ModifyVariableAction() {}

    public static ActionFactory<class_1297> createEntityFactory() {
        // The entity form has no other entity: other is null at run time, and the fields are
        // parsed with bientity set to false.
        return new ActionFactory<>(OriginsPowerfulPowers.id("modify_variable"), data(false),
            (data, as) -> run(data, as, null));
    }

    public static ActionFactory<class_3545<class_1297, class_1297>> createBientityFactory() {
        // The pair's first entity is "this" and the second is "other".
        return new ActionFactory<>(OriginsPowerfulPowers.id("modify_variable"), data(true),
            (data, pair) -> run(data, pair.method_15442(), pair.method_15441()));
    }

    /** The fields common to both variants; {@code bientity} decides whether {@code other.} can be used here. */
    private static SerializableData data(boolean bientity) {
        // The variable and the value are parsed once, when the data is read, so a syntax error
        // shows up then and not when the action runs.
        return new SerializableData()
            .add("variable", Script.sourceType(Target.class, Target::source,
                source -> new Target(source, Parser.variableReference(source, bientity))))
            .add("operation", OPERATION, ModifyOperation.ADD)
            .add("value", Script.sourceType(Value.class, Value::source,
                source -> new Value(source, Parser.valueExpression(source, bientity))));
    }

    /**
     * Example: variable my_var, operation add, value "1" runs Assign(my_var, "+", 1) and is
     * described in messages as "my_var += 1 (modify_variable)".
     */
    private static void run(SerializableData.Instance data, class_1297 as, class_1297 other) {
        Target target = data.get("variable");
        ModifyOperation operation = data.get("operation");
        Value value = data.get("value");
        // Runs as a single assignment statement, described by its Java-like form in messages
        Script.runStatement(new Node.Assign(target.variable(), operation.op(), value.expression()),
            operation.java(target.source(), value.source()) + " (modify_variable)", as, other);
    }
}
