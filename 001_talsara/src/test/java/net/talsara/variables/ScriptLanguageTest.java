/*
 * Tests a small Java-like script language. FieldList parses declarations and evaluates their
 * initializers, Script parses action or condition code, and Template fills ${...} placeholders in
 * JSON or text from a Context of parsed fields. Results are compared with what Java would give,
 * down to the boxed type (Integer, Long, Float, Double), and each refusal is matched on its exact
 * message, position and nearby source through assertErrors. values() turns a declaration list into
 * an ordered name-to-value map so many results can be checked at once.
 */
package net.talsara.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ScriptLanguageTest {

	@Test
	void fieldInitializersRunThroughOpsAndLibrary() {
		// b is 7 * 3 - Math.max(7, 10) % 4 = 21 - 10 % 4 = 21 - 2 = 19, so * and % bind tighter
		// than -; s then joins "n" and 19 into "n19".
		FieldList fields = FieldList.parse("int a = 7, b = a * 3 - Math.max(a, 10) % 4; String s = \"n\" + b;");
		assertEquals(19, fields.get("b").value());
		assertEquals("n19", fields.get("s").value());
	}

	@Test
	void parserReportsItsErrors() {
		// The second statement is a bare assignment, which declaration lists refuse where a type
		// should start.
		ScriptException error = assertThrows(ScriptException.class, () -> FieldList.parse("int a = 1; a = 2;"));
		assertTrue(error.getMessage().contains("expected a type"), error.getMessage());
	}

	/** The values of the fields, keyed by name. */
	private static Map<String, Object> values(String fields) {
		// The merge keeps the first value on a repeated name, and LinkedHashMap keeps declaration
		// order, which the positional list comparison in libraryMethodsKeepJavasTypes depends on.
		return FieldList.parse(fields).all().stream()
				.collect(Collectors.toMap(FieldDecl::name, FieldDecl::value, (a, b) -> a, LinkedHashMap::new));
	}

	/** Each source fails to parse (or to initialize) with exactly its message. */
	static void assertErrors(Function<String, Object> parse, String... sourceThenMessage) {
		// The arguments alternate source and expected message, so they must come in pairs and the
		// loop steps by 2.
		for (int i = 0; i < sourceThenMessage.length; i += 2) {
			String source = sourceThenMessage[i];
			// Passing the source as the assertion message makes a failure name the case that
			// broke.
			ScriptException error = assertThrows(ScriptException.class, () -> parse.apply(source), source);
			assertEquals(sourceThenMessage[i + 1], error.getMessage(), source);
		}
	}

	@Test
	void lexerAndParserRefuseWithTheirPlace() {
		assertErrors(source -> Script.parse(source, Parser.Mode.ACTION, false),
				"a = 1 /* x", "unclosed comment (column 7, near \"/* x\")",
				"a = 1x", "malformed number (column 5, near \"1x\")",
				"a = 'c'", "char literals aren't supported; use a String (\"...\") (column 5, near \"'c'\")",
				"a = 1 # 2", "illegal character '#' (column 7, near \"# 2\")",
				"a = \"abc", "unclosed string literal (column 5, near \"\"abc\")",
				"a = \"\\q\"", "illegal escape character '\\q' (column 6, near \"\\q\"\")",
				"a = \"\\u12\"", "illegal unicode escape (column 6, near \"\\u12\"\")",
				"a + 1", "not a statement (only assignments, ++/-- and method calls can stand alone; did you mean += ?) (column 1, near \"a + 1\")",
				"", "the code is empty (at the end of the code)",
				"1 = a", "the left side of = must be a variable (column 3, near \"= a\")",
				"index = 1", "index is read-only (column 7, near \"= 1\")",
				"value++", "value can only be changed inside a too-many-attributes:for_each code block;"
						+ " everywhere else, including inside for_each_read, it's read-only (column 6, near \"++\")",
				"other.a = 1", "'other' only exists in bientity conditions and actions (column 1, near \"other.a = 1\")",
				"a = null", "null isn't supported (column 5, near \"null\")",
				"a = int", "'int' is a type; declare variables in a too-many-attributes:variables power (column 5, near \"int\")",
				"a = max(1, 2)", "cannot find method max(); built-in methods are called on their class, like Math.max(...) (column 5, near \"max(1, 2)\")",
				"a = Math.nope(1)", "cannot find method Math.nope taking 1 argument(s) (column 10, near \"nope(1)\")",
				"a = b.c", "values have no fields; methods need parentheses, like c() (column 7, near \"c\")",
				"a = \"x\".nope()", "cannot find method nope taking 0 argument(s) (only String and list methods exist) (column 9, near \"nope()\")",
				"a = Global.list(\"k\")", "Global.list(key) is a list, not a value; call a list method on it, like Global.list(key).size(),"
						+ " or create it with Global.list(key, type) (at the end of the code)",
				"a = 07", "octal literals aren't supported; remove the leading 0 (column 5, near \"07\")",
				"a = 2147483648", "integer number too large; add an L suffix for a long (column 5, near \"2147483648\")",
				"a = Scoreboard.nope", "cannot find Scoreboard.nope; Scoreboard has get(objective), get(holder, objective),"
						+ " has(objective) and has(holder, objective) (column 16, near \"nope\")",
				SourceLines.join(JsonParser.parseString("[\"a = 1;\", \"b = 'x'\"]")),
						"char literals aren't supported; use a String (\"...\") (line 2, column 5, near \"'x'\")");
		// In CONDITION mode the code must be one expression and may not assign variables or call
		// Global.set.
		assertErrors(source -> Script.parse(source, Parser.Mode.CONDITION, false),
				"a == 1; b", "a condition is a single expression; combine checks with && or || (column 9, near \"b\")",
				"a = 1", "conditions can't change variables; use a too-many-attributes:execute action (column 3, near \"= 1\")",
				"Global.set(\"k\", 1)", "conditions can't change global values (column 8, near \"set(\"k\", 1)\")");
		// Declaration lists refuse the reserved name self, a repeated name, a use of b before b is
		// declared, and a list with no variable.
		assertErrors(FieldList::parse,
				"int self = 1;", "'self' is reserved and can't be a variable name (column 5, near \"self = 1;\")",
				"int a; long a;", "variable a is already defined (column 13, near \"a;\")",
				"int a = b, b;", "cannot find variable b (an initializer can only use variables declared before it in the same power)"
						+ " (column 5, near \"a = b, b;\")",
				";", "declare at least one variable, like: int mana = 0; (at the end of the code)");
	}

	@Test
	void operatorsFollowJavasTypeRules() {
		// The expected values carry exact boxed types, so equals tells 3L from 3 and 5.0f from
		// 5.0.
		Map<String, Object> expected = new LinkedHashMap<>();
		expected.put("a", 3L);
		expected.put("b", 3);
		expected.put("c", 3.5);
		expected.put("d", "123");
		// Integer.MAX_VALUE + 1 wraps around to Integer.MIN_VALUE, as in Java.
		expected.put("e", Integer.MIN_VALUE);
		// 16777217 converted to float rounds to 16777216, so the two compare equal.
		expected.put("f", true);
		// An int shift uses only the low 5 bits of its count: 33 & 31 = 1, so 1 << 33L is 2 and
		// stays an int.
		expected.put("g", 2);
		// With a long left side all 6 bits count, so 1L << 33 is 8589934592.
		expected.put("h", 8589934592L);
		expected.put("i", 3);
		expected.put("j", true);
		// -2147483648 is accepted even though 2147483648 alone is refused as too large in the
		// error cases above.
		expected.put("k", Integer.MIN_VALUE);
		expected.put("l", -1L);
		// 0x80000000 fills 32 bits and reads as Integer.MIN_VALUE.
		expected.put("m", Integer.MIN_VALUE);
		expected.put("n", 5.0f);
		// ~5 is -6, and -6 & 0xFF = 250.
		expected.put("o", 250);
		expected.put("p", true);
		// % takes the sign of the dividend: 5 % -3 = 2.
		expected.put("q", 2);
		expected.put("r", "n");
		expected.put("s", 1.5f);
		assertEquals(expected, values("long a = 1 + 2L; int b = 7 / 2; double c = 7 / 2.0; String d = 1 + \"2\" + 3;"
				+ " int e = Integer.MAX_VALUE + 1; boolean f = 16777217 == 16777216f; int g = 1 << 33L; long h = 1L << 33;"
				+ " int i = (int) 3.9e0; boolean j = true ^ false; int k = -2147483648; long l = 0xFFFF_FFFF_FFFF_FFFFL;"
				+ " int m = 0x80000000; float n = 5; int o = ~5 & 0xFF; boolean p = !(3 > 2) || 2 <= 2; int q = 5 % -3;"
				+ " String r = 1 > 2 ? \"y\" : \"n\"; float s = 3f / 2;"));
		// The last case shows initializers run during parse: 1 / 0 fails with Java's own "/ by
		// zero" message.
		assertErrors(FieldList::parse,
				"int a = 2.5;", "incompatible types: possible lossy conversion from double to int when assigning a;"
						+ " add a cast like (int) (column 5, near \"a = 2.5;\")",
				"boolean a = 1;", "incompatible types: int cannot be converted to boolean when assigning a (column 9, near \"a = 1;\")",
				"boolean a = 1 == \"1\";", "incomparable types: int and String (column 9, near \"a = 1 == \"1\";\")",
				"boolean a = \"a\" < \"b\";", "bad operand types for binary operator '<': String and String (column 9, near \"a = \"a\" < \"b\";\")",
				"int a = -true;", "bad operand type boolean for unary operator '-' (column 5, near \"a = -true;\")",
				"boolean a = 1 && true;", "incompatible types: int cannot be converted to boolean in operator '&&' (column 9, near \"a = 1 && true;\")",
				"int a = (int) \"x\";", "incompatible types: String cannot be converted to int (column 5, near \"a = (int) \"x\";\")",
				"int a = 1 / 0;", "/ by zero (column 5, near \"a = 1 / 0;\")");
	}

	@Test
	void libraryMethodsKeepJavasTypes() {
		// Math.round keeps Java's overloads (2.5 gives long 3, 2.5f gives int 3); floorMod(-7, 2)
		// is 1 and floorDiv(-7, 2) is -4, rounding toward negative infinity.
		assertEquals(List.of(3, 3L, 3L, 3, 2L, 1024.0, 1, 3, "BC", 2, true, "1.5", -4),
				List.copyOf(values("int a = Math.abs(-3); long b = Math.abs(-3L); long c = Math.round(2.5); int d = Math.round(2.5f);"
						+ " long e = Math.max(1, 2L); double f = Math.pow(2, 10); int g = Math.floorMod(-7, 2); int h = Math.clamp(5, 1, 3);"
						+ " String i = \"Abc\".toUpperCase().substring(1); int j = \"hello\".indexOf(\"l\");"
						+ " boolean k = Boolean.parseBoolean(\"TRUE\"); String l = String.valueOf(1.5); int m = Math.floorDiv(-7, 2);").values()));
		assertErrors(FieldList::parse,
				"int a = Math.clamp(1, 3, 2);", "Math.clamp: 3 > 2 (column 5, near \"a = Math.clamp(1, 3,\")",
				"String a = \"abc\".substring(1L);", "incompatible types: possible lossy conversion from long to int in substring"
						+ " (column 8, near \"a = \"abc\".substring(\")",
				"long a = Math.floorDiv(1.0, 2);", "incompatible types: possible lossy conversion from double to long in Math.floorDiv"
						+ " (column 6, near \"a = Math.floorDiv(1.\")",
				"double a = Math.sqrt(\"4\");", "incompatible types: String cannot be converted to a number in Math.sqrt"
						+ " (column 8, near \"a = Math.sqrt(\"4\");\")",
				"int a = \"abc\".indexOf(1);", "incompatible types: int cannot be converted to String in indexOf (column 5, near \"a = \"abc\".indexOf(1)\")",
				"int a = (1).length();", "int cannot be dereferenced (only Strings and lists have methods), calling length()"
						+ " (column 5, near \"a = (1).length();\")",
				"String a = \"abc\".get(0);", "String has no method get taking 1 argument(s) (column 8, near \"a = \"abc\".get(0);\")");
	}

	@Test
	void templatesFillPlaceholdersKeepingTypes() {
		// Initializers looks the parsed fields up by name, so the placeholders can read x and s.
		Context fields = new Context.Initializers(FieldList.parse("int x = 3; String s = \"hi\";").all().stream()
				.collect(Collectors.toMap(FieldDecl::name, field -> field)));
		// Here ${x} standing alone becomes the number 3, $${y} escapes to a literal ${y}, and the
		// "}" string inside a placeholder does not close it, giving "n4${y}}hi".
		Template template = Template.parse(JsonParser.parseString(
				"{\"a\": \"${x}\", \"b\": \"n${x + 1}$${y}${\\\"}\\\" + s}\", \"c\": [\"${s}\", true], \"d\": 5}"), false);
		assertEquals(JsonParser.parseString("{\"a\": 3, \"b\": \"n4${y}}hi\", \"c\": [\"hi\", true], \"d\": 5}"), template.fill(fields));
		assertEquals("x is 3", Template.fillText("x is ${x}", fields));
		// A template root must be an object, and an unclosed ${ or an assignment inside a
		// placeholder is refused at parse time.
		assertErrors(json -> Template.parse(JsonParser.parseString(json), false),
				"[1]", "expected an action or condition object, found [1]",
				"{\"a\": \"${x\"}", "unclosed ${ in \"${x\"",
				"{\"a\": \"${x = 1}\"}", "in ${x = 1}: the value of modify_variable can't change variables (column 3, near \"= 1\")");
		// An unknown variable is caught only when the text is filled, and the message is prefixed
		// with the placeholder that failed.
		assertErrors(text -> Template.fillText(text, fields), "${y}",
				"in ${y}: cannot find variable y (an initializer can only use variables declared before it in the same power)");
	}
}
