package net.talsara.variables;

/** The six value types of a variable, as spelled in scripts, with the values they start
 *  with. */
public enum VarType {

	INT("int", 0),
	LONG("long", 0L),
	FLOAT("float", 0.0f),
	DOUBLE("double", 0.0d),
	BOOLEAN("boolean", false),
	/**
	 * The keyword is "String" with a capital S, and byKeyword matches case-sensitively.
	 */
	STRING("String", "");

	private final String keyword;
	private final Object defaultValue;

	VarType(String keyword, Object defaultValue) {
		this.keyword = keyword;
		this.defaultValue = defaultValue;
	}

	public String keyword() {
		return keyword;
	}

	public Object defaultValue() {
		return defaultValue;
	}

	public boolean isNumeric() {
		// This depends on declaration order: the four numeric types must stay ahead of BOOLEAN, or
		// isNumeric changes.
		return ordinal() <= DOUBLE.ordinal();
	}

	public static VarType byKeyword(String keyword) {
		for (VarType type : values()) {
			if (type.keyword.equals(keyword)) {
				return type;
			}
		}
		// An unknown keyword gives null rather than an exception.
		return null;
	}

	/** The type of a runtime value. */
	public static VarType of(Object value) {
		if (value == null) {
			// null is what a call of a void method evaluates to
			throw new ScriptException("a void method's result can't be used as a value");
		}
		if (value instanceof Integer) return INT;
		if (value instanceof Long) return LONG;
		if (value instanceof Float) return FLOAT;
		if (value instanceof Double) return DOUBLE;
		if (value instanceof Boolean) return BOOLEAN;
		if (value instanceof String) return STRING;
		// This is not a ScriptException, so Template.evaluate doesn't add placeholder context to
		// it.
		throw new IllegalStateException("not a variable value: " + value);
	}
}
