package net.talsara.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class VariablesPowerTest {

	/** A variables power from a data pack, granted with /power, is read by an expression condition and changed by modify_variable. */
	@Test
	void grantedVariablesAreReadAndWrittenThroughApoli() {
		FabricLoaderImpl.INSTANCE.boot(false);
		MinecraftServer server = new MinecraftServer(List.of(Path.of("src/test/resources/datapacks/variables")));
		server.start();
		class_3222 player = server.createPlayer("Alex");
		Predicate<class_1297> expression = condition(
				"{\"type\": \"too-many-attributes:expression\", \"expression\": \"score == 5 && rank == \\\"novice\\\"\"}");
		assertFalse(expression.test(player));

		assertEquals(1, server.runCommand("power grant Alex test:stats"));
		assertTrue(expression.test(player));

		Consumer<class_1297> raise = ApoliDataTypes.ENTITY_ACTION.read(JsonParser.parseString(
				"{\"type\": \"too-many-attributes:modify_variable\", \"variable\": \"score\", \"value\": \"3\"}"));
		raise.accept(player);
		assertFalse(expression.test(player));
		assertFalse(condition("{\"type\": \"too-many-attributes:expression\", \"expression\": \"score == 8\", \"inverted\": true}").test(player));

		assertEquals(1, server.runCommand("power revoke Alex test:stats"));
		assertFalse(condition("{\"type\": \"too-many-attributes:expression\", \"expression\": \"score == 8\"}").test(player));
	}

	private static Predicate<class_1297> condition(String json) {
		return ApoliDataTypes.ENTITY_CONDITION.read(JsonParser.parseString(json));
	}
}
