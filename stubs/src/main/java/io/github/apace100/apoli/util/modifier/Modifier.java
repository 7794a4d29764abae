// Stand-in for Apoli's Modifier: an operation and an amount, read from JSON as {"operation": ..., "amount": ...}.
package io.github.apace100.apoli.util.modifier;

import com.google.gson.JsonObject;

import io.github.apace100.calio.data.SerializableDataType;

import java.util.List;

public record Modifier(Operation operation, double amount) {
    /** Applied in this order: additions to the base, then base multipliers summed, then total multipliers one by one. */
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private static final SerializableDataType<Operation> OPERATION = SerializableDataType.enumValue(Operation.class);

    public static final SerializableDataType<Modifier> DATA_TYPE = new SerializableDataType<>(Modifier.class,
        (buf, modifier) -> {
            OPERATION.send(buf, modifier.operation);
            buf.writeDouble(modifier.amount);
        },
        buf -> new Modifier(OPERATION.receive(buf), buf.readDouble()),
        json -> {
            JsonObject object = json.getAsJsonObject();
            return new Modifier(OPERATION.read(object.get("operation")), object.get("amount").getAsDouble());
        });

    public static final SerializableDataType<List<Modifier>> LIST_TYPE = SerializableDataType.list(DATA_TYPE);
}
