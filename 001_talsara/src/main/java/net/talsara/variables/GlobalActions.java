/*
 * Registers modify_global and delete_global as both entity and bientity actions, each turning its
 * data into one script statement (a global assignment or a Global.delete call) and running it
 * through Script.runStatement with the acting entity and, for bientity, the second entity. The
 * value field keeps its source text beside the parsed expression so the statement's readable form
 * can quote it.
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
import net.talsara.TooManyAttributes;

/** The modify_global and delete_global entity and bientity actions. */
public final class GlobalActions {
	/**
	 * Set in the static block below, so JSON names an operation by its id string rather than the
	 * enum constant name.
	 */
	private static final SerializableDataType<ModifyOperation> OPERATION;

	private enum Bind { NONE, SELF, OTHER, BOTH }

	private static final SerializableDataType<Bind> BIND = SerializableDataType.enumValue(Bind.class);

	private record Value(String source, Node expression) {}

	static {
		// Maps each ModifyOperation's id to the operation for SerializableDataType.mapped.
		BiMap<String, ModifyOperation> ids = HashBiMap.create();
		for (ModifyOperation operation : ModifyOperation.values()) {
			ids.put(operation.id(), operation);
		}
		OPERATION = SerializableDataType.mapped(ModifyOperation.class, ids);
	}

	private GlobalActions() {}

	public static ActionFactory<class_1297> modifyEntity() {
		return new ActionFactory<>(TooManyAttributes.id("modify_global"), modifyData(false),
				(data, entity) -> modify(data, entity, null));
	}

	public static ActionFactory<class_3545<class_1297, class_1297>> modifyBientity() {
		return new ActionFactory<>(TooManyAttributes.id("modify_global"), modifyData(true),
				(data, pair) -> modify(data, pair.method_15442(), pair.method_15441()));
	}

	public static ActionFactory<class_1297> deleteEntity() {
		return new ActionFactory<>(TooManyAttributes.id("delete_global"), deleteData(),
				(data, entity) -> delete(data, entity, null));
	}

	public static ActionFactory<class_3545<class_1297, class_1297>> deleteBientity() {
		return new ActionFactory<>(TooManyAttributes.id("delete_global"), deleteData(),
				(data, pair) -> delete(data, pair.method_15442(), pair.method_15441()));
	}

	/**
	 * The value expression is parsed once, when the action data is read; the bientity flag is
	 * handed to the parser along with the source.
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
		var key = data.getString("key");
		var operation = data.<ModifyOperation>get("operation");
		var value = data.<Value>get("value");
		// OTHER is dropped when there is no other entity
		List<Node.Scope> binds = switch (data.<Bind>get("bind")) {
			case NONE -> List.of();
			case SELF -> List.of(Node.Scope.SELF);
			case OTHER -> other == null ? List.of() : List.of(Node.Scope.OTHER);
			// With no second entity, BOTH binds to this entity only instead of failing.
			case BOTH -> other == null ? List.of(Node.Scope.SELF)
					: List.of(Node.Scope.SELF, Node.Scope.OTHER);
		};
		// The second argument is a readable form of the statement, built from the operation, key
		// and value source and tagged with the action name.
		Script.runStatement(new Node.GlobalAssign(new Node.Literal(key), operation.op(),
						value.expression(), binds),
				operation.java("global " + key, value.source()) + " (modify_global)", self, other);
	}

	private static void delete(SerializableData.Instance data, class_1297 self, class_1297 other) {
		var key = data.getString("key");
		// No bind scope is passed, since a delete binds nothing.
		Script.runStatement(new Node.GlobalCall("delete", List.of(new Node.Literal(key)), null),
				"Global.delete(\"" + key + "\") (delete_global)", self, other);
	}
}
