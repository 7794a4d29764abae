package net.talsara.variables;

import io.github.apace100.calio.data.SerializableDataType;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1297;
import net.talsara.TooManyAttributes;

/**
 * A parsed script. The entry points are {@link SerializableDataType}s, so a script can be used wherever an action or condition of that type is accepted:
 *
 * <ul>
 *   <li>{@link #ENTITY_ACTION} / {@link #BIENTITY_ACTION}: statements run for effect.
 *   <li>{@link #ENTITY_CONDITION} / {@link #BIENTITY_CONDITION}: a single expression tested as a boolean. A condition that errors fires a one-shot warning and is treated as {@code false}.
 *   <li>{@link #FOR_EACH_CODE} / {@link #BIENTITY_FOR_EACH_CODE}: statements parsed in for-each mode.
 * </ul>
 */
public final class Script {
    /** Entity statements, run for effect. */
    public static final SerializableDataType<Script> ENTITY_ACTION = dataType(Parser.Mode.ACTION, false);
    /** An entity condition: a single expression, tested as a boolean. */
    public static final SerializableDataType<Script> ENTITY_CONDITION = dataType(Parser.Mode.CONDITION, false);
    public static final SerializableDataType<Script> BIENTITY_ACTION = dataType(Parser.Mode.ACTION, true);
    public static final SerializableDataType<Script> BIENTITY_CONDITION = dataType(Parser.Mode.CONDITION, true);

    /** Statements parsed in for-each mode, for use inside this package. */
    static final SerializableDataType<Script> FOR_EACH_CODE = dataType(Parser.Mode.FOR_EACH, false);
    static final SerializableDataType<Script> BIENTITY_FOR_EACH_CODE = dataType(Parser.Mode.FOR_EACH, true);

    /**
     * 256 * 1024 = 262144 characters, applied to both network write and read.
     */
    private static final int MAX_SOURCE_LENGTH = 256 * 1024;

    /** Throttled logging of script errors so a broken script can't flood the console: each distinct message is warned ONCE, and the total number of distinct messages is capped. */
    private static final int MAX_REPORTED = 512;
    /**
     * A concurrent set lets warnOnce be called from any thread without extra locking.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private final String source;
    private final List<Node> body;

    private Script(String source, List<Node> body) {
        this.source = source;
        this.body = body;
    }

    /** A source-backed type that parses its text in the given mode. */
    private static SerializableDataType<Script> dataType(Parser.Mode mode, boolean bientity) {
        // Only the source text is written to the network. The receiving side reparses it in the
        // same mode and bientity setting.
        return sourceType(Script.class, Script::source, code -> parse(code, mode, bientity));
    }

    /**
     * A value type that travels as its source text: written to and read from the network with a {@link #MAX_SOURCE_LENGTH} cap, and read from JSON through
     * {@link SourceLines#join}. Also used for the field declarations of {@link VariablesPower}.
     */
    static <T> SerializableDataType<T> sourceType(Class<T> type, Function<T, String> toSource, Function<String, T> parse) {
        return new SerializableDataType<>(type,
            (buf, value) -> buf.method_10788(toSource.apply(value), MAX_SOURCE_LENGTH),
            buf -> parse.apply(buf.method_10800(MAX_SOURCE_LENGTH)),
            data -> parse.apply(SourceLines.join(data)));
    }

    static Script parse(String source, Parser.Mode mode, boolean bientity) {
        Parser parser = new Parser(source, mode, bientity);
        // Condition mode parses one expression and stores it as a one-element body, which test
        // reads as body.get(0).
        List<Node> body = mode == Parser.Mode.CONDITION
            ? List.of(parser.parseCondition())
            : parser.parseStatements();
        return new Script(source, body);
    }

    public String source() {
        return source;
    }

    /** Run ONE statement exactly as a script would: the same flush afterwards and the same warn-once failure report, with {@code source} as its description. */
    static void runStatement(Node statement, String source, class_1297 entity, class_1297 other) {
        // The statement is wrapped in a fresh Script so it gets run's flush and report, with the
        // given source as its description.
        new Script(source, List.of(statement)).run(entity, other);
    }

    /** Run the script for effect against {@code entity} (with {@code other}, or null for an entity-only script). Swallows script errors - returns false instead. The context is flushed either way. */
    public boolean run(class_1297 entity, class_1297 other) {
        EntityContext context = new EntityContext(entity, other);
        try {
            for (Node statement : body) statement.eval(context);
            return true;
        } catch (RuntimeException e) {
            report(e);
            return false;
        } finally {
            // The flush is in finally, so changes made by statements before an error are still
            // flushed.
            context.flush();
        }
    }

    /** Run the script as a condition, reading the result as a boolean. Same no-throw contract as {@link #run}. */
    public boolean test(class_1297 entity, class_1297 other) {
        try {
            // An empty body makes get(0) throw. That is caught below, so the test reports and
            // yields false.
            return Ops.bool(body.get(0).eval(new EntityContext(entity, other)), "a condition");
        } catch (RuntimeException e) {
            report(e);
            return false;
        }
    }

    /** Log a script error once (throttled). */
    private void report(RuntimeException e) {
        // ScriptException messages are used as they are. Other runtime exceptions get their simple
        // class name prepended, e.g. "ArithmeticException: / by zero".
        String message = e instanceof ScriptException ? e.getMessage() : e.getClass().getSimpleName() + ": " + e.getMessage();
        warnOnce(message + " in: " + source);
    }

    /** Warn exactly once per distinct message (under a global cap); shared with the other classes of this package. */
    static void warnOnce(String message) {
        // A repeated message never logs again because add returns false. Once 512 distinct
        // messages are stored, new ones are dropped silently.
        if (REPORTED.size() < MAX_REPORTED && REPORTED.add(message)) TooManyAttributes.LOGGER.warn("[variables] {}", message);
    }
}
