package net.talsara.variables;

import io.github.apace100.calio.data.SerializableDataType;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1297;
import net.talsara.OriginsPowerfulPowers;

/**
 * A parsed script that can be run as an action or tested as a condition.
 */
public final class Script {

	/** An action block ({@code code}) for an entity action. */
	public static final SerializableDataType<Script> ENTITY_ACTION = dataType(Parser.Mode.ACTION, false);

	/** An action block ({@code code}) for a bientity action. */
	public static final SerializableDataType<Script> BIENTITY_ACTION = dataType(Parser.Mode.ACTION, true);

	/** An expression ({@code code}) for an entity condition. */
	public static final SerializableDataType<Script> ENTITY_CONDITION = dataType(Parser.Mode.CONDITION, false);

	/** An expression ({@code code}) for a bientity condition. */
	public static final SerializableDataType<Script> BIENTITY_CONDITION = dataType(Parser.Mode.CONDITION, true);

	/** A block ({@code code}) for the {@code for_each} variables action. */
	static final SerializableDataType<Script> FOR_EACH_CODE = dataType(Parser.Mode.FOR_EACH, false);

	/** A block ({@code code}) for the {@code for_each} actions. */
	static final SerializableDataType<Script> BIENTITY_FOR_EACH_CODE = dataType(Parser.Mode.FOR_EACH, true);

	/** Longest script source written to or read from a packet. */
	private static final int MAX_SOURCE_LENGTH = 262144;

	private static SerializableDataType<Script> dataType(Parser.Mode mode, boolean bientity) {
		// parsed when the power is loaded, so a bad script fails there
		return sourceType(Script.class, Script::source, code -> parse(code, mode, bientity));
	}

	/** Builds a {@code code} data type for values that are made from and kept as source code. */
	static <T> SerializableDataType<T> sourceType(Class<T> type, Function<T, String> source, Function<String, T> compile) {
		// Both sides use the same length cap, so any source that can be written can also be read
		// back.
		return new SerializableDataType<>(type,
			(buf, value) -> buf.method_10788(source.apply(value), MAX_SOURCE_LENGTH),
			buf -> compile.apply(buf.method_10800(MAX_SOURCE_LENGTH)),
			// a string, or an array of strings with one line each
			json -> compile.apply(SourceLines.join(json)));
	}

	static Script parse(String code, Parser.Mode mode, boolean bientity) {
		Parser parser = new Parser(code, mode, bientity);
		// A condition is one expression, kept as a one-element body so test() can read it with
		// body.get(0).
		return new Script(code, mode == Parser.Mode.CONDITION ? List.of(parser.parseCondition()) : parser.parseStatements());
	}

	private final String source;
	private final List<Node> body;

	private Script(String source, List<Node> body) {
		this.source = source;
		this.body = body;
	}

	/** The source code the script was parsed from. */
	public String source() {
		return source;
	}

	/** Runs an already parsed statement as a script of its own. */
	static void runStatement(Node statement, String source, class_1297 actor, class_1297 target) {
		// The new script keeps the given source, so a run-time error names the code the statement
		// came from.
		new Script(source, List.of(statement)).run(actor, target);
	}

	/**
	 * Runs the statements in order.
	 *
	 * <p>An error at run time is reported once and stops the script, instead of being
	 * reported on every run.
	 */
	public boolean run(class_1297 actor, class_1297 target) {
		EntityContext context = new EntityContext(actor, target);
		// Only RuntimeException is caught; errors that are not exceptions still propagate to the
		// caller.
		try {
			for (Node statement : body) {
				statement.eval(context);
			}
			return true;
		} catch (RuntimeException e) {
			report(e);
			return false;
		} finally {
			// pending changes are flushed once, after all statements
			context.flush();
		}
	}

	/** Tests a condition at run time; see {@link #run(class_1297, class_1297)} on failing. */
	public boolean test(class_1297 actor, class_1297 target) {
		try {
			// Only the first body element is evaluated, which is the single expression a condition
			// script holds.
			return Ops.bool(body.get(0).eval(new EntityContext(actor, target)), "a condition");
		} catch (RuntimeException e) {
			report(e);
			return false;
		}
	}

	private void report(RuntimeException e) {
		// a ScriptException's message describes the problem; other exceptions are named by
		// their type
		String message = e instanceof ScriptException
			? e.getMessage()
			: e.getClass().getSimpleName() + ": " + e.getMessage();
		// The whole source is part of the message, so the same error in two different scripts is
		// reported once for each script.
		warnOnce(message + " in: " + source);
	}

	/** Cap on the distinct one-time messages, so the set of reported messages can't grow
	 *  without bound. */
	private static final int MAX_REPORTED = 512;

	private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

	/** Logs a message the first time it's seen and nothing afterwards, so a mistake made on
	 *  every tick is reported once instead of flooding the log. */
	static void warnOnce(String message) {
		// add returns false for a message already seen, so it is logged only once. After 512
		// distinct messages, no new message is ever logged.
		if (REPORTED.size() < MAX_REPORTED && REPORTED.add(message)) {
			OriginsPowerfulPowers.LOGGER.warn("[variables] {}", message);
		}
	}
}
