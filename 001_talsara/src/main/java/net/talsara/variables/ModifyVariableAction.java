/*
 * Defines modify_variable for single entities and for entity pairs. The variable field is parsed
 * into a variable reference, operation is looked up by id with ADD as the default, and value is
 * parsed as an expression. At run time these become one Node.Assign, run through
 * Script.runStatement with the actor as self and, for pairs, the target as other.
 */
package net.talsara.variables;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import net.minecraft.class_1297;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;

public final class ModifyVariableAction {
    private static final SerializableDataType<ModifyOperation> OPERATION;
    static {
        // Each ModifyOperation is registered under its id, so the operation field accepts exactly
        // those ids.
        BiMap<String, ModifyOperation> ops = HashBiMap.create();
        for (ModifyOperation op : ModifyOperation.values()) ops.put(op.id(), op);
        OPERATION = SerializableDataType.mapped(ModifyOperation.class, ops);
    }

    private record Target(String source, Node.Var variable) {
    }

    private record Value(String source, Node expression) {
    }

    private ModifyVariableAction() {
    }

    public static ActionFactory<class_1297> createEntityFactory() {
        return new ActionFactory<>(TooManyAttributes.id("modify_variable"), data(false),
                (data, entity) -> run(data, entity, null));
    }

    public static ActionFactory<class_3545<class_1297, class_1297>> createBientityFactory() {
        return new ActionFactory<>(TooManyAttributes.id("modify_variable"), data(true),
                (data, pair) -> run(data, pair.method_15442(), pair.method_15441()));
    }

    /**
     * Each parsed node is kept next to its source text so the field can be written back and
     * quoted, and bientity is passed to the parser for both fields.
     */
    private static SerializableData data(boolean bientity) {
        return new SerializableData()
                .add("variable", Script.sourceType(Target.class, Target::source,
                        source -> new Target(source, Parser.variableReference(source, bientity))))
                .add("operation", ModifyVariableAction.OPERATION, ModifyOperation.ADD)
                .add("value", Script.sourceType(Value.class, Value::source,
                        source -> new Value(source, Parser.valueExpression(source, bientity))));
    }

    private static void run(SerializableData.Instance data, class_1297 actor, class_1297 target) {
        Target variable = data.get("variable");
        ModifyOperation operation = data.get("operation");
        Value value = data.get("value");
        // The label is the operation rendered as code from both source strings, with "
        // (modify_variable)" appended.
        Script.runStatement(new Node.Assign(variable.variable(), operation.op(), value.expression()),
                operation.java(variable.source(), value.source()) + " (modify_variable)",
                actor, target);
    }
}
