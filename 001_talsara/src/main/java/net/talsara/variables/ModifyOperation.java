package net.talsara.variables;

/** The operations of {@link ModifyVariableAction}. */
public enum ModifyOperation {
    /**
     * A null operator makes Node.Assign do a plain assignment instead of a compound one.
     */
    SET("set", null),
    ADD("add", "+"),
    SUBTRACT("subtract", "-"),
    MULTIPLY("multiply", "*"),
    DIVIDE("divide", "/"),
    MODULO("modulo", "%"),
    MIN("min", "min"),
    MAX("max", "max"),
    AND("and", "&"),
    OR("or", "|"),
    XOR("xor", "^"),
    SHIFT_LEFT("shift_left", "<<"),
    SHIFT_RIGHT("shift_right", ">>"),
    UNSIGNED_SHIFT_RIGHT("unsigned_shift_right", ">>>");

    private final String id;
    /** The script operator of the compound assignment, or {@code null} for {@link net.talsara.variables.ModifyOperation#SET}. */
    private final String op;

    ModifyOperation(String id, String op) {
        this.id = id;
        this.op = op;
    }

    public String id() { return id; }

    /** The script operator (e.g. {@code +}), passed to the assignment node. */
    String op() { return op; }

    /** Finds the operation with the given ID, or {@code null}. */
    public static ModifyOperation byId(String id) {
        // A linear scan over the few constants; an unknown ID gives null rather than an exception.
        for (ModifyOperation operation : values())
            if (operation.id.equals(id)) return operation;
        return null;
    }

    /** The operation written as a Java-like statement (used to describe it in messages). */
    String java(String target, String value) {
        if (this == SET) return target + " = " + value;
        // For MIN and MAX the ID doubles as the Math method name: min gives "x = Math.min(x, v)".
        if (this == MIN || this == MAX) return target + " = Math." + id + "(" + target + ", " + value + ")";
        // Every other operation becomes its compound form, e.g. "x >>>= 2".
        return target + " " + op + "= " + value;
    }
}
