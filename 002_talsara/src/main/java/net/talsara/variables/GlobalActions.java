/*
 * Registers the modify_global and delete_global actions for single entities and for entity pairs,
 * and runs each as a script statement instead of calling the global store directly. modify builds
 * a Node.GlobalAssign from the key, the chosen operation's operator, the parsed value expression
 * and the scopes to bind; delete builds a Global.delete call. Both go through Script.runStatement
 * with self and other, labelled with a readable statement text.
 */
package net.talsara.variables;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_3545;
import net.talsara.OriginsPowerfulPowers;

/** The modify_global and delete_global actions, operating on the Global variables. */
public final class GlobalActions {
    private static final SerializableDataType<ModifyOperation> OPERATION;

    static {
        // Maps each operation's id to it, so the operation field is written as that id; when
        // omitted it defaults to SET.
        BiMap<String, ModifyOperation> ids = HashBiMap.create();
        for (ModifyOperation operation : ModifyOperation.values()) {
            ids.put(operation.id(), operation);
        }
        OPERATION = SerializableDataType.mapped(ModifyOperation.class, ids);
    }

    private GlobalActions() {}

    public static ActionFactory<class_1297> modifyEntity() {
        return new ActionFactory<>(OriginsPowerfulPowers.id("modify_global"), modifyData(false),
                (data, entity) -> modify(data, entity, null));
    }

    public static ActionFactory<class_3545<class_1297, class_1297>> modifyBientity() {
        return new ActionFactory<>(OriginsPowerfulPowers.id("modify_global"), modifyData(true),
                (data, pair) -> modify(data, pair.method_15442(), pair.method_15441()));
    }

    public static ActionFactory<class_1297> deleteEntity() {
        return new ActionFactory<>(OriginsPowerfulPowers.id("delete_global"), deleteData(),
                (data, entity) -> delete(data, entity, null));
    }

    public static ActionFactory<class_3545<class_1297, class_1297>> deleteBientity() {
        return new ActionFactory<>(OriginsPowerfulPowers.id("delete_global"), deleteData(),
                (data, pair) -> delete(data, pair.method_15442(), pair.method_15441()));
    }

    /**
     * The value is parsed once, when the action data is read. bientity decides how the expression
     * is parsed for the pair form, and the source text is kept with it.
     */
    private static SerializableData modifyData(boolean bientity) {
        return new SerializableData()
                .add("key", SerializableDataTypes.STRING)
                .add("operation", OPERATION, ModifyOperation.SET)
                .add("value", Script.sourceType(Value.class, Value::source,
                        source -> new Value(source, Parser.valueExpression(source, bientity))))
                .add("bind", BIND, Bind.NONE);
    }

    private static SerializableData deleteData() {
        return new SerializableData()
                .add("key", SerializableDataTypes.STRING);
    }

    private static void modify(SerializableData.Instance data, class_1297 self, class_1297 other) {
        String key = data.getString("key");
        ModifyOperation operation = data.get("operation");
        Value value = data.get("value");
        // OTHER and BOTH drop the other scope when there is no other entity. So an entity action
        // with bind other binds nothing, and with bind both binds only self.
        List<Node.Scope> binds = switch (data.<Bind>get("bind")) {
            case NONE -> List.of();
            case SELF -> List.of(Node.Scope.SELF);
            case OTHER -> other != null ? List.of(Node.Scope.OTHER) : List.of();
            case BOTH -> other != null
                    ? List.of(Node.Scope.SELF, Node.Scope.OTHER) : List.of(Node.Scope.SELF);
        };
        // the action runs as an assignment to Global.key through the script machinery
        Script.runStatement(new Node.GlobalAssign(
                new Node.Literal(key), operation.op(), value.expression(), binds),
                operation.java("global " + key, value.source()) + " (modify_global)", self, other);
    }

    private static void delete(SerializableData.Instance data, class_1297 self, class_1297 other) {
        // runs as a Global.delete statement rather than a direct store call
        String key = data.getString("key");
        Script.runStatement(new Node.GlobalCall("delete", List.of(new Node.Literal(key)), null),
                "Global.delete(\"" + key + "\") (delete_global)", self, other);
    }

    /** The Java source a {@code modify_global} value compiles from, kept alongside its parsed expression. */
    private record Value(String source, Node expression) {}

    private enum Bind { NONE, SELF, OTHER, BOTH }

    /**
     * Declared after modifyData, which reads it, but modifyData only runs when a factory method is
     * called, after class initialization has set this field.
     */
    private static final SerializableDataType<Bind> BIND = SerializableDataType.enumValue(Bind.class);
}
