/*
 * Parses scripting source into Node trees, or into a FieldList of typed declarations, for the
 * variable scripts. The constructor tokenizes the whole source once, and an index cursor then
 * walks the token list. Each grammar method consumes the tokens it matches and returns a node,
 * calling the next-higher precedence level for its operands. The Mode, together with whether
 * `other.` is allowed, decides which constructs are rejected: assignments, ++/--, list mutators
 * and Global writes need ACTION or FOR_EACH. Every syntax error is raised as a ScriptException
 * carrying the position of the offending token. Field initializers are evaluated immediately,
 * while the declarations are being parsed.
 */
package net.talsara.variables;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recursive descent parser for a subset of Java.
 *
 * <p>Grammar (lowest to highest precedence):
 * <pre>
 * program    := statement (';' statement)* EOF
 * statement  := assignment | ++/-- | method call | Global write
 * expression := assignment
 * assignment := ternary (('=' | compound-op) assignment)?   // variables only
 * ternary    := logicOr ('?' expression ':' ternary)?
 * logicOr    := logicAnd ('||' logicAnd)*
 * logicAnd   := bitOr ('&&' bitOr)*
 * bitOr      := bitXor ('|' bitXor)*
 * bitXor     := bitAnd ('^' bitAnd)*
 * bitAnd     := equality ('&' equality)*
 * equality   := relational (('==' | '!=') relational)*
 * relational := shift (('<' | '<=' | '>' | '>=') shift)*
 * shift      := additive (('<<' | '>>' | '>>>') additive)*
 * additive   := multiplicative (('+' | '-') multiplicative)*
 * multiplicative := unary (('*' | '/' | '%') unary)*
 * unary      := ('+' | '-' | '!' | '~' | '++' | '--') unary | '(' type ')' unary | postfix
 * postfix    := primary (('.' ident '(' args ')')* )? ('++' | '--')?
 * primary    := number | string | 'true' | 'false' | '(' expression ')'
 *             | 'self.' ident | 'other.' ident        // 'other.' only in bientity contexts
 *             | 'value' | 'index' | 'size'            // loop variables
 *             | Scoreboard, Item, Death, Stat and Global calls
 *             | class '.' ident '(' args ')'          // built-in methods
 *             | class '.' ident                       // built-in constants
 *             | ident                                 // own variable
 * </pre>
 *
 * <p>When parsing {@code too-many-attributes:variables} declarations, statements other than the
 * declaration itself are rejected.
 */
final class Parser {

	/**
	 * The syntactic context being compiled; controls what may be assigned and the allowed subset.
	 */
	enum Mode {
		/** Statements that may assign variables ({@code too-many-attributes:execute}). */
		ACTION,
		/** A boolean condition ({@code too-many-attributes:condition}); statements rejected, reads only. */
		CONDITION,
		/** The field-declaration grammar ({@code too-many-attributes:variables}); statements rejected. */
		FIELDS,
		/** A single read-only expression (like the value of {@code modify_variable}); statements rejected. */
		VALUE,
		/** A {@code too-many-attributes:for_each} code block: like ACTION, but the loop variable {@code value} is writable. */
		FOR_EACH
	}

	/** Loop variable names. */
	private static final Set<String> LOOP_NAMES = Set.of("value", "index", "size");

	/** Supported assignment operators. */
	private static final Set<String> ASSIGN_OPS = Set.of("=", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<=", ">>=", ">>>=");

	/** Binary operator precedence levels, lowest first. */
	private static final List<Set<String>> BINARY_LEVELS = List.of(
			Set.of("||"),
			Set.of("&&"),
			Set.of("|"),
			Set.of("^"),
			Set.of("&"),
			Set.of("==", "!="),
			Set.of("<", "<=", ">", ">="),
			Set.of("<<", ">>", ">>>"),
			Set.of("+", "-"),
			Set.of("*", "/", "%")
	);

	/** Names that cannot be used as variable names. */
	private static final Set<String> RESERVED = Set.of("self", "other", "true", "false", "null", "new", "this",
			"if", "else", "for", "while", "do", "return", "class", "void", "char", "byte", "short",
			"final", "static", "Scoreboard", "Item", "Death", "Stat", "Global");

	/** The only Global calls that change the store. */
	private static final Set<String> GLOBAL_WRITES = Set.of("set", "delete", "bind", "lock", "unlock");

	/** Known Death methods; each optionally takes an entity scope argument. */
	private static final Set<String> DEATH_METHODS = Set.of("has", "x", "y", "z", "dimension", "distance");

	/**
	 * Used to build error messages at token positions, and handed to the FieldList returned by
	 * parseFields.
	 */
	private final String source;

	/**
	 * Produced once by Lexer.tokenize; the parse loops stop at the EOF token, and peek clamps to
	 * the last token.
	 */
	private final List<Lexer.Token> tokens;

	/**
	 * Read by canAssign, checkLoopTarget and the error messages; it never changes after
	 * construction.
	 */
	private final Mode mode;

	/** Whether the {@code other.} prefix is allowed (only bientity contexts bind one). */
	private final boolean allowOther;

	/**
	 * Points at the next unconsumed token. It starts at 0 and is never reset, so each instance
	 * parses its source once from the start.
	 */
	private int index;

	/**
	 * Tokenizes eagerly; one of the parse entry points, or parsePrimary in the static helpers, is
	 * then called once.
	 */
	Parser(String source, Mode mode, boolean allowOther) {
		this.source = source;
		this.tokens = Lexer.tokenize(source);
		this.mode = mode;
		this.allowOther = allowOther;
	}


	/**
	 * Parses a block of statements (the content of a {@code too-many-attributes:execute} code block).
	 */
	List<Node> parseStatements() {
		// Each statement is parsed as a full expression first; its shape is checked only
		// afterwards.
		List<Node> statements = new ArrayList<>();
		while (!atEof()) {
			// Stray semicolons are skipped, so ";;x++;" is accepted.
			if (acceptOp(";")) {
				continue;
			}
			// Remembered so that a rejected statement is reported at its first token, not at where
			// parsing stopped.
			Lexer.Token start = current();
			Node statement = parseExpression();
			// A GlobalCall named list can only reach this check in its two-argument creating form,
			// because parsePostfix rejects a bare one-argument Global.list(key). Any MethodCall
			// passes, including String methods.
			if (!(statement instanceof Node.Assign)
					&& !(statement instanceof Node.IncDec)
					&& !(statement instanceof Node.StaticCall)
					&& !(statement instanceof Node.MethodCall)
					&& !(statement instanceof Node.GlobalCall call
					&& (GLOBAL_WRITES.contains(call.method()) || call.method().equals("list")))) {
				throw error(start, "not a statement (only assignments, ++/-- and method calls can stand alone; did you mean += ?)");
			}
			statements.add(statement);
			// The final statement may omit its semicolon, but statements before it must be
			// separated by one.
			if (!atEof()) {
				expectOp(";");
			}
		}
		// Source made only of semicolons also ends here; the error is reported at the EOF token.
		if (statements.isEmpty()) {
			throw error(current(), "the code is empty");
		}
		return statements;
	}

	/**
	 * Parses a single expression (a {@code too-many-attributes:condition} predicate or a value).
	 */
	Node parseCondition() {
		// One trailing semicolon is tolerated. For example, "x > 1;" is accepted, while "x > 1; y"
		// fails at y.
		Node condition = parseExpression();
		acceptOp(";");
		if (!atEof()) {
			throw error(current(), mode == Mode.CONDITION
					? "a condition is a single expression; combine checks with && or ||"
					: "expected a single expression");
		}
		return condition;
	}

	/**
	 * Parses a source that must be a single variable reference, with an optional
	 * "self."/"other." prefix and no operators or expressions around the name.
	 */
	static Node.Var variableReference(String source, boolean bientity) {
		// Only parsePrimary runs, so operators are never consumed. For "coins + 1", Var coins is
		// returned but '+' remains, so the atEof test fails. Loop names also come back as Var, in
		// LOOP scope.
		Parser parser = new Parser(source, Mode.VALUE, bientity);
		Lexer.Token start = parser.current();
		Node reference = parser.parsePrimary();
		if (reference instanceof Node.Var variable && parser.atEof()) {
			return variable;
		}
		throw parser.error(start, "expected a variable name, like coins" + (bientity ? " or other.coins" : ""));
	}

	/**
	 * Parses a source that must be a single {@code Global.list(key)} reference.
	 *
	 * @return the Global.list() call, or null when the source does not start with Global.
	 */
	static Node globalListReference(String source, boolean bientity) {
		// Returns null instead of throwing, so callers can try another form; trim ignores leading
		// whitespace.
		if (!source.trim().startsWith("Global.")) {
			return null;
		}
		Parser parser = new Parser(source, Mode.VALUE, bientity);
		Lexer.Token start = parser.current();
		// parsePrimary is used rather than parsePostfix, so the bare one-argument list call is not
		// rejected the way it is inside expressions.
		Node reference = parser.parsePrimary();
		if (reference instanceof Node.GlobalCall call && call.method().equals("list")
				&& call.args().size() == 1 && parser.atEof()) {
			return reference;
		}
		throw parser.error(start, "expected a global list, like Global.list(\"mypack:members\")");
	}

	/**
	 * Parses a standalone read-only value expression.
	 */
	static Node valueExpression(String source, boolean bientity) {
		// VALUE mode makes assignments, ++/--, list mutators and Global writes fail while parsing.
		return new Parser(source, Mode.VALUE, bientity).parseCondition();
	}

	/**
	 * Parses a (possibly comma separated) list of field declarations: {@code <type> name, name2 = value;}.
	 */
	FieldList parseFields() {
		// LinkedHashMap keeps declaration order. It also acts as the scope that later initializers
		// read from.
		Map<String, FieldDecl> fields = new LinkedHashMap<>();
		while (!atEof()) {
			if (acceptOp(";")) {
				continue;
			}
			// Each statement starts with a type keyword, which then applies to every
			// comma-separated name after it.
			Lexer.Token typeToken = expectIdent("a type");
			VarType type = VarType.byKeyword(typeToken.text());
			if (type == null) {
				throw error(typeToken, "expected a type (int, long, float, double, boolean or String) but found '" + typeToken.text() + "'");
			}
			do {
				Lexer.Token nameToken = expectIdent("a variable name");
				String name = checkName(nameToken);
				// Duplicates are caught across statements too: "int a; long a;" fails at the
				// second a.
				if (fields.containsKey(name)) {
					throw error(nameToken, "variable " + name + " is already defined");
				}
				// Used when there is no "= value"; the type supplies its own default.
				Object initial = type.defaultValue();
				if (acceptOp("=")) {
					Node initExpression = parseExpression();
					try {
						// Evaluated now, against only the fields declared so far, so "int a = 2, b
						// = a * 3;" gives b = 6. Ops.assign fits the result to the declared type,
						// and any runtime failure is re-reported at the name token. Mode is
						// FIELDS, so an assignment inside the initializer is rejected with the
						// default noAssignMessage.
						initial = Ops.assign(initExpression.eval(new Context.Initializers(fields)), type, name);
					} catch (RuntimeException e) {
						throw error(nameToken, e.getMessage());
					}
				}
				fields.put(name, new FieldDecl(name, type, initial));
			} while (acceptOp(","));
			// As in parseStatements, the last declaration may omit its semicolon.
			if (!atEof()) {
				expectOp(";");
			}
		}
		if (fields.isEmpty()) {
			throw error(current(), "declare at least one variable, like: int mana = 0;");
		}
		return new FieldList(source, fields);
	}

	// --- grammar ---

	private Node parseExpression() {
		return parseAssignment();
	}

	private Node parseAssignment() {
		// The target is parsed as an ordinary ternary first, so "a + b = 1" yields a Binary left
		// side and is rejected below.
		Node left = parseTernary();
		Lexer.Token t = current();
		if (t.kind() == Lexer.Kind.OP && ASSIGN_OPS.contains(t.text())) {
			if (!(left instanceof Node.Var target)) {
				throw error(t, "the left side of " + t.text() + " must be a variable");
			}
			// Mode is checked before the loop-variable rule, so in a condition any assignment
			// reports the mode message.
			if (!canAssign()) {
				throw error(t, noAssignMessage());
			}
			checkLoopTarget(t, target);
			// The operator is consumed only after the checks, so errors point at the operator
			// token.
			index++;
			// Recursing here nests from the right: "a = b = 1" becomes Assign(a, Assign(b, 1)).
			Node value = parseAssignment(); // right associative
			// Dropping the trailing '=' gives the binary operator: "+=" becomes "+" and ">>>="
			// becomes ">>>". Plain '=' is stored as null.
			String op = t.text().equals("=") ? null : t.text().substring(0, t.text().length() - 1);
			return new Node.Assign(target, op, value);
		}
		return left;
	}

	private Node parseTernary() {
		Node condition = parseBinary(0);
		if (acceptOp("?")) {
			// The middle branch is a full expression, so it may even hold an assignment. The false
			// branch recurses into ternary, so "a ? b : c ? d : e" nests to the right.
			Node ifTrue = parseExpression();
			expectOp(":");
			Node ifFalse = parseTernary();
			return new Node.Ternary(condition, ifTrue, ifFalse);
		}
		return condition;
	}

	/**
	 * level indexes BINARY_LEVELS. Going past the last level drops to the unary operators, so
	 * higher levels bind tighter.
	 */
	private Node parseBinary(int level) {
		if (level == BINARY_LEVELS.size()) {
			return parseUnary();
		}
		Node left = parseBinary(level + 1);
		// The loop folds each new operand into left, making operators left associative: "1 - 2 -
		// 3" becomes (1 - 2) - 3, which is -4.
		while (current().kind() == Lexer.Kind.OP && BINARY_LEVELS.get(level).contains(current().text())) {
			String op = current().text();
			index++;
			Node right = parseBinary(level + 1);
			// && and || get their own Logical node; every other operator becomes a Binary.
			left = op.equals("&&") || op.equals("||") ? new Node.Logical(op, left, right) : new Node.Binary(op, left, right);
		}
		return left;
	}

	private Node parseUnary() {
		Lexer.Token t = current();
		if (t.kind() == Lexer.Kind.OP) {
			switch (t.text()) {
				case "-" -> {
					index++;
					// fold -literal into a single literal (so Integer.MIN_VALUE parses)
					if (current().kind() == Lexer.Kind.NUMBER) {
						Lexer.Token number = current();
						index++;
						return new Node.Literal(number(number, true));
					}
					// Any other operand, such as "-x" or "--5", keeps an explicit Unary node.
					return new Node.Unary("-", parseUnary());
				}
				case "+", "!", "~" -> {
					index++;
					return new Node.Unary(t.text(), parseUnary());
				}
				case "++", "--" -> {
					index++;
					return incDec(t, parseUnary(), true);
				}
				// When the parenthesis is not a cast, this branch does nothing and control reaches
				// parsePostfix, which treats it as a grouped expression.
				case "(" -> {
					if (isCast()) {
						VarType type = VarType.byKeyword(peek(1).text());
						index += 3; // ( type )
						// The cast applies only to the following unary operand: "(int)x + 1" casts
						// x and then adds 1.
						return new Node.Cast(type, parseUnary());
					}
				}
				default -> {
				}
			}
		}
		return parsePostfix();
	}

	private Node parsePostfix() {
		Node node = parsePrimary();
		// A one-argument Global.list must be followed by a method call. The two-argument creating
		// form passes this check.
		if (node instanceof Node.GlobalCall global && global.method().equals("list")
				&& global.args().size() == 1 && !atOp(".")) {
			throw error(current(), "Global.list(key) is a list, not a value; call a list method on it,"
					+ " like Global.list(key).size(), or create it with Global.list(key, type)");
		}
		while (atOp(".")) {
			index++;
			Lexer.Token method = expectIdent("a method name");
			if (!atOp("(")) {
				throw error(method, "values have no fields; methods need parentheses, like " + method.text() + "()");
			}
			List<Node> args = parseArguments();
			// Only the method name and argument count are checked here; the receiver's type is not
			// known at parse time. List methods are looked up first.
			boolean listMethod = Library.hasListMethod(method.text(), args.size());
			if (!listMethod && !Library.hasStringMethod(method.text(), args.size())) {
				throw error(method, "cannot find method " + method.text() + " taking " + args.size()
						+ " argument(s) (only String and list methods exist)");
			}
			// Mutating list methods need an assigning mode, while read-only list methods and
			// String methods are allowed everywhere.
			if (listMethod && Library.isListMutator(method.text()) && !canAssign()) {
				throw error(method, mode == Mode.CONDITION ? "conditions can't change lists" : "can't change a list here");
			}
			node = new Node.MethodCall(node, method.text(), args);
		}
		// At most one trailing ++ or --. incDec still requires a plain variable, so "s.length()++"
		// fails.
		if (atOp("++") || atOp("--")) {
			Lexer.Token op = current();
			index++;
			return incDec(op, node, false);
		}
		return node;
	}

	/**
	 * The order of the checks matters. Keywords, self and other come first, then loop names, the
	 * built-in context classes and library classes. Only an identifier that matches none of them
	 * becomes an own variable.
	 */
	private Node parsePrimary() {
		Lexer.Token t = current();
		if (t.kind() == Lexer.Kind.NUMBER) {
			index++;
			return new Node.Literal(number(t, false));
		}
		if (t.kind() == Lexer.Kind.STRING) {
			index++;
			return new Node.Literal(t.value());
		}
		if (atOp("(")) {
			index++;
			Node inner = parseExpression();
			expectOp(")");
			// Parentheses leave no node of their own; grouping is kept only by the shape of the
			// tree.
			return inner;
		}
		if (t.kind() != Lexer.Kind.IDENT) {
			throw error(t, "expected a value but found " + describe(t));
		}
		index++;
		String name = t.text();
		switch (name) {
			case "true" -> {
				return new Node.Literal(Boolean.TRUE);
			}
			case "false" -> {
				return new Node.Literal(Boolean.FALSE);
			}
			case "null" -> throw error(t, "null isn't supported");
			case "self", "other" -> {
				if (name.equals("other") && !allowOther) {
					throw error(t, "'other' only exists in bientity conditions and actions");
				}
				expectOp(".");
				Lexer.Token field = expectIdent("a variable name");
				// checkName blocks reserved, loop, type and class names after the prefix, so
				// "self.value" fails.
				return new Node.Var(name.equals("self") ? Node.Scope.SELF : Node.Scope.OTHER, checkName(field));
			}
			default -> {
			}
		}
		// Loop names are always readable here; whether one may be written is decided later by
		// checkLoopTarget.
		if (LOOP_NAMES.contains(name)) {
			return new Node.Var(Node.Scope.LOOP, name);
		}
		if (name.equals("Scoreboard")) {
			return scoreboardCall();
		}
		if (name.equals("Item")) {
			return itemCall();
		}
		if (name.equals("Death")) {
			return deathCall();
		}
		if (name.equals("Stat")) {
			return statCall();
		}
		if (name.equals("Global")) {
			return globalCall();
		}
		if (Library.isClass(name)) {
			expectOp(".");
			Lexer.Token member = expectIdent("a member of " + name);
			if (atOp("(")) {
				List<Node> args = parseArguments();
				if (!Library.hasStatic(name, member.text(), args.size())) {
					throw error(member, "cannot find method " + name + "." + member.text() + " taking " + args.size() + " argument(s)");
				}
				return new Node.StaticCall(name, member.text(), args);
			}
			if (!Library.hasField(name, member.text())) {
				throw error(member, "cannot find " + name + "." + member.text());
			}
			// Library constants are looked up now and stored as a Literal, so no lookup happens
			// when the tree is evaluated.
			return new Node.Literal(Library.field(name, member.text()));
		}
		if (VarType.byKeyword(name) != null) {
			throw error(t, "'" + name + "' is a type; declare variables in a too-many-attributes:variables power");
		}
		// A bare identifier followed by '(' would be an unqualified call, and only class-qualified
		// calls exist.
		if (atOp("(")) {
			throw error(t, "cannot find method " + name + "(); built-in methods are called on their class, like Math." + name + "(...)");
		}
		if (RESERVED.contains(name)) {
			throw error(t, "'" + name + "' isn't supported");
		}
		// The checks above exclude the same names checkName rejects, so this is the implicit
		// self.name form.
		return new Node.Var(Node.Scope.SELF, name);
	}

	/** Parses {@code Scoreboard.get(objective)} / {@code get(holderSource, objective)} and the has() forms. */
	private Node scoreboardCall() {
		expectOp(".");
		Lexer.Token member = expectIdent("a member of Scoreboard");
		boolean known = member.text().equals("get") || member.text().equals("has");
		// args stays null when no parentheses follow, and the error message then omits the
		// argument count.
		List<Node> args = atOp("(") ? parseArguments() : null;
		// Accepts one or two arguments, for get or has only; how the arguments are read is left to
		// ScoreCall.
		if (!known || args == null || args.isEmpty() || args.size() > 2) {
			throw error(member, "cannot find Scoreboard." + member.text()
					+ (args == null ? "" : " taking " + args.size() + " argument(s)")
					+ "; Scoreboard has get(objective), get(holder, objective),"
					+ " has(objective) and has(holder, objective)");
		}
		return new Node.ScoreCall(member.text().equals("has"), args);
	}

	/** Parses {@code Item.id(slot)}, {@code Item.id(self, slot)}, {@code Item.id(power, slot)} and the count and cooldown forms. */
	private Node itemCall() {
		expectOp(".");
		Lexer.Token member = expectIdent("a member of Item");
		boolean cooldown = member.text().equals("cooldown");
		boolean known = member.text().equals("id") || member.text().equals("count") || cooldown;
		Node.Scope scope = Node.Scope.SELF;
		List<Node> args = null;
		// For an unknown member the parentheses are not parsed, so the error points at the member
		// name.
		if (known && atOp("(")) {
			expectOp("(");
			Lexer.Token first = current();
			// self or other counts as a scope only when a comma follows. "Item.id(self)" parses
			// self as an expression, which then fails because parsePrimary expects "self.".
			if (first.kind() == Lexer.Kind.IDENT && (first.text().equals("self") || first.text().equals("other"))
					&& peek(1).kind() == Lexer.Kind.OP && peek(1).text().equals(",")) {
				if (first.text().equals("other") && !allowOther) {
					throw error(first, "'other' only exists in bientity conditions and actions");
				}
				scope = first.text().equals("other") ? Node.Scope.OTHER : Node.Scope.SELF;
				// Skips the scope identifier and its comma.
				index += 2;
			}
			args = new ArrayList<>();
			if (!acceptOp(")")) {
				do {
					args.add(parseExpression());
				} while (acceptOp(","));
				expectOp(")");
			}
		}
		// The scope is not counted: cooldown allows one remaining argument, id and count allow
		// two. "Item.count(other, p, 2)" is accepted with scope OTHER.
		if (!known || args == null || args.isEmpty() || args.size() > (cooldown ? 1 : 2)) {
			throw error(member, "cannot find Item." + member.text()
					+ (args == null ? "" : " taking " + args.size() + " argument(s)")
					+ "; Item has id(slot), id(power, slot), count(slot), count(power, slot)"
					+ " and cooldown(item or slot), each optionally starting with self or other");
		}
		return new Node.ItemCall(scope, member.text(), args);
	}

	/** Parses the Death context's has() / x() / y() / z() / dimension() / distance() methods, optionally taking an entity scope. */
	private Node deathCall() {
		expectOp(".");
		Lexer.Token member = expectIdent("a member of Death");
		Node.Scope scope = Node.Scope.SELF;
		boolean called = false;
		if (DEATH_METHODS.contains(member.text()) && atOp("(")) {
			expectOp("(");
			Lexer.Token first = current();
			// Unlike Item and Stat, no comma is needed, because the only thing allowed after the
			// scope is ')'.
			if (first.kind() == Lexer.Kind.IDENT && (first.text().equals("self") || first.text().equals("other"))) {
				if (first.text().equals("other") && !allowOther) {
					throw error(first, "'other' only exists in bientity conditions and actions");
				}
				scope = first.text().equals("other") ? Node.Scope.OTHER : Node.Scope.SELF;
				index++;
			}
			// Any real argument leaves ')' unmatched. "Death.x(1)" therefore ends with called
			// false and the generic Death error.
			called = acceptOp(")");
		}
		if (!called) {
			throw error(member, "cannot find Death." + member.text()
					+ "; Death has has(), x(), y(), z(), dimension() and distance(),"
					+ " each optionally taking self or other");
		}
		return new Node.DeathCall(scope, member.text());
	}

	/** Parses the {@code Global} class calls: shared values and lists looked up by key. */
	private Node globalCall() {
		expectOp(".");
		Lexer.Token member = expectIdent("a member of Global");
		String method = member.text();
		int min;
		int max;
		switch (method) {
			// min and max count every argument, including bind's scope; -1 marks an unknown
			// method.
			case "has", "get", "delete", "unlock" -> { min = 1; max = 1; }
			case "set", "lock", "bind" -> { min = 2; max = 2; }
			case "list" -> { min = 1; max = 2; }
			default -> { min = -1; max = -1; }
		}
		if (min < 0 || !atOp("(")) {
			throw error(member, "cannot find Global." + method
					+ "; Global has has(key), get(key), set(key, value), delete(key),"
					+ " bind(key, self or other), lock(key, owner), unlock(key),"
					+ " list(key) and list(key, type)");
		}
		// Global.list(key, type) creates a list, so like the writes it is only allowed where values may change.
		if (GLOBAL_WRITES.contains(method) || (method.equals("list") && peekArgumentCount() == 2)) {
			if (!canAssign()) {
				throw error(member, mode == Mode.CONDITION
						? "conditions can't change global values" : "global values can't be changed here");
			}
		}
		expectOp("(");
		List<Node> args = new ArrayList<>();
		Node.Scope bindScope = null;
		// A first argument is always required, so "Global.get()" fails inside parseExpression at
		// ')'.
		args.add(parseExpression());
		if (method.equals("bind")) {
			expectOp(",");
			// bind's second argument is a bare scope keyword, not an expression, so it bypasses
			// parsePrimary's self.name form.
			Lexer.Token who = expectIdent("self or other");
			if (!who.text().equals("self") && !who.text().equals("other")) {
				throw error(who, "Global.bind takes self or other as its second argument");
			}
			if (who.text().equals("other") && !allowOther) {
				throw error(who, "'other' only exists in bientity conditions and actions");
			}
			bindScope = who.text().equals("other") ? Node.Scope.OTHER : Node.Scope.SELF;
		} else {
			// Other methods accept any number of arguments here; the range is checked once the
			// closing parenthesis is reached.
			while (acceptOp(",")) {
				args.add(parseExpression());
			}
		}
		expectOp(")");
		// For bind, the scope adds one to the count, so one key plus the scope meets min = max =
		// 2.
		if (args.size() + (bindScope == null ? 0 : 1) < min || args.size() + (bindScope == null ? 0 : 1) > max) {
			throw error(member, "cannot find Global." + method + " taking " + args.size() + " argument(s)");
		}
		return new Node.GlobalCall(method, args, bindScope);
	}

	// --- helpers ---

	/**
	 * Counts the top-level arguments of the call whose opening parenthesis is current,
	 * without consuming anything, to tell Global.list(key) from Global.list(key, type).
	 */
	private int peekArgumentCount() {
		// The call's own '(' is at index, so depth is 1 for its top-level arguments. count starts
		// at 1 because a non-empty list has one more argument than commas.
		int depth = 0;
		int count = 1;
		for (int i = index; i < tokens.size(); i++) {
			Lexer.Token t = tokens.get(i);
			if (t.kind() == Lexer.Kind.EOF) {
				break;
			}
			if (t.kind() == Lexer.Kind.OP && t.text().equals("(")) {
				depth++;
			} else if (t.kind() == Lexer.Kind.OP && t.text().equals(")")) {
				if (--depth == 0) {
					// A ')' right after the opening '(' means an empty list and gives 0. Otherwise
					// the top-level commas decide: list("k", f(a, b)) gives 2, since the comma
					// inside f is at depth 2.
					return i == index + 1 ? 0 : count;
				}
			} else if (depth == 1 && t.kind() == Lexer.Kind.OP && t.text().equals(",")) {
				count++;
			}
		}
		// Reached only when the parentheses never close. The partial count is returned, and
		// expectOp reports the missing ')' later.
		return count;
	}

	/** Parses {@code Stat.get(stat)} / {@code get(self or other, stat)}. */
	private Node statCall() {
		expectOp(".");
		Lexer.Token member = expectIdent("a member of Stat");
		Node.Scope scope = Node.Scope.SELF;
		Node stat = null;
		if (member.text().equals("get") && atOp("(")) {
			expectOp("(");
			Lexer.Token first = current();
			// As in itemCall, a leading self or other is a scope only when a comma follows it.
			if (first.kind() == Lexer.Kind.IDENT && (first.text().equals("self") || first.text().equals("other"))
					&& peek(1).kind() == Lexer.Kind.OP && peek(1).text().equals(",")) {
				if (first.text().equals("other") && !allowOther) {
					throw error(first, "'other' only exists in bientity conditions and actions");
				}
				scope = first.text().equals("other") ? Node.Scope.OTHER : Node.Scope.SELF;
				index += 2;
			}
			// Empty parentheses leave stat null, which leads to the error below.
			if (!atOp(")")) {
				stat = parseExpression();
			}
			// A missing ')' also clears stat, so it is reported with the Stat usage message rather
			// than as an expected ')'.
			if (!acceptOp(")")) {
				stat = null;
			}
		}
		if (stat == null) {
			throw error(member, "cannot find Stat." + member.text()
					+ "; Stat has get(stat) and get(self or other, stat),"
					+ " with stat named like \"minecraft.custom:minecraft.jump\"");
		}
		return new Node.StatCall(scope, stat);
	}

	private List<Node> parseArguments() {
		expectOp("(");
		List<Node> args = new ArrayList<>();
		// Empty parentheses give an empty list; callers decide whether zero arguments are allowed.
		if (acceptOp(")")) {
			return args;
		}
		do {
			args.add(parseExpression());
		} while (acceptOp(","));
		expectOp(")");
		return args;
	}

	private Node incDec(Lexer.Token op, Node operand, boolean prefix) {
		// The checks run in a fixed order: variable shape, then mode, then the loop-variable rule.
		// That order fixes which message the user sees first.
		if (!(operand instanceof Node.Var target)) {
			throw error(op, op.text() + " needs a variable");
		}
		if (!canAssign()) {
			throw error(op, noAssignMessage());
		}
		checkLoopTarget(op, target);
		// prefix records whether the operator came before the operand; it is set by parseUnary and
		// cleared by parsePostfix.
		return new Node.IncDec(target, op.text().equals("++"), prefix);
	}

	private boolean canAssign() {
		// Only these two modes may change state. The same test guards assignment, ++/--, list
		// mutators and Global writes.
		return mode == Mode.ACTION || mode == Mode.FOR_EACH;
	}

	/**
	 * Of the loop variables only "value" can be written, and only inside a for_each code block;
	 * the others are always read-only.
	 */
	private void checkLoopTarget(Lexer.Token t, Node.Var target) {
		// Variables in self or other scope have no loop restriction.
		if (target.scope() != Node.Scope.LOOP) {
			return;
		}
		if (!target.name().equals("value")) {
			throw error(t, target.name() + " is read-only");
		}
		if (mode != Mode.FOR_EACH) {
			throw error(t, "value can only be changed inside a too-many-attributes:for_each code block;"
					+ " everywhere else, including inside for_each_read, it's read-only");
		}
	}

	/** Whether the {@code (} at the current position opens a cast like {@code (int)x}. */
	private boolean isCast() {
		// peek clamps near the end of the input, so a trailing "(" compares against EOF and is not
		// a cast.
		Lexer.Token type = peek(1);
		Lexer.Token close = peek(2);
		// Only a type keyword counts, so "(x)" stays a parenthesized variable.
		return type.kind() == Lexer.Kind.IDENT && VarType.byKeyword(type.text()) != null
				&& close.kind() == Lexer.Kind.OP && close.text().equals(")");
	}

	private Object number(Lexer.Token t, boolean negate) {
		// Underscores are dropped first, so "1_000" reads as 1000.
		String text = t.text().replace("_", "");
		// Lower-cased so that 'L', 'F' and 'D' suffixes behave like their lower-case forms.
		char suffix = Character.toLowerCase(text.charAt(text.length() - 1));
		try {
			// Hex is checked before the floating-point test, so the 'f', 'd' and 'e' digits in
			// "0x1f" or "0xe" are not mistaken for float markers.
			if (text.length() > 1 && text.charAt(0) == '0' && (text.charAt(1) == 'x' || text.charAt(1) == 'X')) {
				boolean isLong = suffix == 'l';
				String digits = text.substring(2, text.length() - (isLong ? 1 : 0));
				if (digits.isEmpty()) {
					throw error(t, "hexadecimal numbers must contain at least one digit");
				}
				if (isLong) {
					// The unsigned parse accepts all 64 bits: "0xFFFFFFFFFFFFFFFFL" gives -1L.
					long value = Long.parseUnsignedLong(digits, 16);
					return negate ? -value : value;
				}
				long value = Long.parseLong(digits, 16);
				// Up to 32 bits are accepted and then wrap through the int cast: "0xFFFFFFFF"
				// gives -1.
				if (value > 0xFFFFFFFFL) {
					throw error(t, "integer number too large");
				}
				int intValue = (int) value;
				return negate ? -intValue : intValue;
			}
			// A decimal point, an exponent or an f/d suffix makes the literal floating point; "2d"
			// gives 2.0 as a double.
			boolean floating = text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0
					|| suffix == 'f' || suffix == 'd';
			if (floating) {
				String body = suffix == 'f' || suffix == 'd' ? text.substring(0, text.length() - 1) : text;
				if (suffix == 'f') {
					float value = Float.parseFloat(body);
					if (Float.isInfinite(value)) {
						throw error(t, "floating-point number too large");
					}
					// Float and double literals are negated after parsing, since their ranges are
					// symmetric.
					return negate ? -value : value;
				}
				double value = Double.parseDouble(body);
				if (Double.isInfinite(value)) {
					throw error(t, "floating-point number too large");
				}
				return negate ? -value : value;
			}
			boolean isLong = suffix == 'l';
			String digits = isLong ? text.substring(0, text.length() - 1) : text;
			// Any decimal integer with a leading zero is rejected: "007" fails, while "0" and "0L"
			// pass.
			if (digits.length() > 1 && digits.charAt(0) == '0') {
				throw error(t, "octal literals aren't supported; remove the leading 0");
			}
			// BigInteger avoids overflow while parsing. Negating before the bitLength test lets
			// -2147483648 (bitLength 31) fit, while 2147483648 (bitLength 32) is rejected.
			BigInteger value = new BigInteger(digits);
			if (negate) {
				value = value.negate();
			}
			if (isLong) {
				if (value.bitLength() > 63) {
					throw error(t, "long number too large");
				}
				return value.longValue();
			}
			if (value.bitLength() > 31) {
				throw error(t, "integer number too large; add an L suffix for a long");
			}
			return value.intValue();
		} catch (NumberFormatException e) {
			throw error(t, "malformed number");
		}
	}

	private String checkName(Lexer.Token t) {
		String name = t.text();
		// Blocks reserved words, loop names, type keywords and library class names. Any of these
		// as a variable would be read differently by parsePrimary.
		if (RESERVED.contains(name) || LOOP_NAMES.contains(name) || VarType.byKeyword(name) != null
				|| Library.isClass(name)) {
			throw error(t, "'" + name + "' is reserved and can't be a variable name");
		}
		return name;
	}

	private String noAssignMessage() {
		// ACTION and FOR_EACH never call this, since canAssign is true for them; default therefore
		// covers FIELDS.
		return switch (mode) {
			case CONDITION -> "conditions can't change variables; use a too-many-attributes:execute action";
			case VALUE -> "the value of modify_variable can't change variables";
			default -> "a field initializer can't assign variables";
		};
	}

	private Lexer.Token current() {
		return tokens.get(index);
	}

	private Lexer.Token peek(int offset) {
		// Clamps to the last token, so lookahead past the end sees that final token instead of
		// failing.
		return tokens.get(Math.min(index + offset, tokens.size() - 1));
	}

	private boolean atEof() {
		return current().kind() == Lexer.Kind.EOF;
	}

	private boolean atOp(String op) {
		Lexer.Token t = current();
		return t.kind() == Lexer.Kind.OP && t.text().equals(op);
	}

	private boolean acceptOp(String op) {
		if (atOp(op)) {
			index++;
			return true;
		}
		return false;
	}

	private void expectOp(String op) {
		if (!acceptOp(op)) {
			throw error(current(), "expected '" + op + "' but found " + describe(current()));
		}
	}

	private Lexer.Token expectIdent(String what) {
		Lexer.Token t = current();
		if (t.kind() != Lexer.Kind.IDENT) {
			throw error(t, "expected " + what + " but found " + describe(t));
		}
		index++;
		return t;
	}

	private static String describe(Lexer.Token t) {
		return t.kind() == Lexer.Kind.EOF ? "the end of the code" : "'" + t.text() + "'";
	}

	private ScriptException error(Lexer.Token t, String message) {
		// The exception is returned rather than thrown, so callers write "throw error(...)" and
		// the compiler knows the path ends there.
		return ScriptException.at(source, t.pos(), message);
	}
}
