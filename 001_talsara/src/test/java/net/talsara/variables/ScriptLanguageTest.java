package net.talsara.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ScriptLanguageTest {

	@Test
	void fieldInitializersRunThroughOpsAndLibrary() {
		FieldList fields = FieldList.parse("int a = 7, b = a * 3 - Math.max(a, 10) % 4; String s = \"n\" + b;");
		assertEquals(19, fields.get("b").value());
		assertEquals("n19", fields.get("s").value());
	}

	@Test
	void parserReportsItsErrors() {
		ScriptException error = assertThrows(ScriptException.class, () -> FieldList.parse("int a = 1; a = 2;"));
		assertTrue(error.getMessage().contains("expected a type"), error.getMessage());
	}
}
