/*
 * Drives the variable features end to end on a server started from the data pack in
 * src/test/resources/datapacks/variables. Each server test boots the Fabric loader, starts a
 * server, creates players and grants powers through /power commands. Conditions and actions are
 * then parsed from JSON through ApoliDataTypes and run on those players. Their effects are checked
 * through further expression conditions, the GlobalStore or power objects.
 * listDataDropOldestAndLoopGuards checks ListData on its own, with no server.
 */
package net.talsara.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.InventoryPower;
import io.github.apace100.apoli.power.PowerTypeRegistry;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_274;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3445;
import net.minecraft.class_3545;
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
		// In the Java source \\\" becomes \" in the JSON, which JSON reads as a plain double
		// quote, so the script compares rank with the text novice; later expressions quote strings
		// the same way.
		Predicate<class_1297> expression = condition(
				"{\"type\": \"too-many-attributes:expression\", \"expression\": \"score == 5 && rank == \\\"novice\\\"\"}");
		// Before the grant the player declares neither variable, and the condition yields false
		// rather than throwing.
		assertFalse(expression.test(player));

		// The grant reports 1 on success, and afterwards the expression holds, so test:stats
		// starts score at 5 and rank at novice.
		assertEquals(1, server.runCommand("power grant Alex test:stats"));
		assertTrue(expression.test(player));

		// No operation is given and score goes from 5 to 8; with inverted set, the false result
		// below means score == 8 holds.
		Consumer<class_1297> raise = ApoliDataTypes.ENTITY_ACTION.read(JsonParser.parseString(
				"{\"type\": \"too-many-attributes:modify_variable\", \"variable\": \"score\", \"value\": \"3\"}"));
		raise.accept(player);
		assertFalse(expression.test(player));
		assertFalse(condition("{\"type\": \"too-many-attributes:expression\", \"expression\": \"score == 8\", \"inverted\": true}").test(player));

		// Once the power is revoked, score == 8 no longer holds.
		assertEquals(1, server.runCommand("power revoke Alex test:stats"));
		assertFalse(condition("{\"type\": \"too-many-attributes:expression\", \"expression\": \"score == 8\"}").test(player));
	}

	private static Predicate<class_1297> condition(String json) {
		return ApoliDataTypes.ENTITY_CONDITION.read(JsonParser.parseString(json));
	}

	private static MinecraftServer start() {
		FabricLoaderImpl.INSTANCE.boot(false);
		MinecraftServer server = new MinecraftServer(List.of(Path.of("src/test/resources/datapacks/variables")));
		server.start();
		return server;
	}

	/**
	 * Every grant must report 1, so a misspelled power id fails at setup rather than later as a
	 * false condition.
	 */
	private static void grant(MinecraftServer server, String player, String... powers) {
		for (String power : powers) assertEquals(1, server.runCommand("power grant " + player + " test:" + power));
	}

	private static Consumer<class_1297> action(String json) {
		return ApoliDataTypes.ENTITY_ACTION.read(JsonParser.parseString(json));
	}

	/**
	 * The pair holds the actor first and the target second; scripts reach the target as other.
	 */
	private static void bientity(String json, class_1297 actor, class_1297 target) {
		Consumer<class_3545<class_1297, class_1297>> action = ApoliDataTypes.BIENTITY_ACTION.read(JsonParser.parseString(json));
		action.accept(new class_3545<>(actor, target));
	}

	/**
	 * Variables, a bar showing one, a list, the lists of held powers and of an inventory's items, and a global: each read
	 * and written by scripts, the bar writing back into its variable; variables and lists are saved with the entity.
	 */
	@Test
	void variablePowers() {
		MinecraftServer server = start();
		class_3222 alex = server.createPlayer("Alex");
		// owned lists held powers in grant order: seven are granted, and index 4 is the fifth,
		// test:satchel, so reordering these names changes the expected owned.get(4).
		grant(server, "Alex", "stats", "bar", "history", "owned", "satchel", "pack", "shared");
		// The bar shows score, which starts at 5; setting the bar to 9 writes back, so the next
		// condition sees score == 9.
		VariableBarPower bar = PowerHolderComponent.getPowers(alex, VariableBarPower.class).get(0);
		assertEquals(5, bar.getValue());
		bar.setValue(9);
		((InventoryPower) PowerTypeRegistry.get(new class_2960("test", "satchel")).get(alex)).setStack(1, new class_1799(class_1802.APPLE, 3));
		// history starts as [1, 3], its elements compared as longs (1L); the global kills starts
		// at 1.
		assertTrue(condition("{\"type\": \"too-many-attributes:expression\", \"expression\": \"score == 9 && history.size() == 2"
				+ " && history.get(0) == 1L && history.get(1) == 3L && owned.size() == 7 && owned.get(4) == \\\"test:satchel\\\""
				+ " && pack.size() == 5 && pack.get(1) == \\\"minecraft:apple\\\" && kills == 1\"}").test(alex));

		// The statements run in order: history gains 4 and, staying at two elements, drops its
		// oldest to become [3, 4]; kills goes from 1 to 3 and is stored as test:kills; score is
		// set to pack.size(), 5, which the bar then shows.
		action("{\"type\": \"too-many-attributes:execute\", \"code\": [\"history.add(4);\", \"kills += 2;\", \"score = pack.size()\"]}")
				.accept(alex);
		assertTrue(condition("{\"type\": \"too-many-attributes:expression\", \"expression\": \"history.get(0) == 3L"
				+ " && history.get(1) == 4L\"}").test(alex));
		assertEquals(5, bar.getValue());
		assertEquals(3, GlobalStore.get(server).entry("test:kills").value());

		// The new class_3222, built with alex's profile, loads what method_5647 wrote from alex,
		// so the check below shows score 5 and history [3, 4] survive that round trip.
		class_3222 again = new class_3222(server, server.method_30002(), alex.method_7334());
		again.method_5651(alex.method_5647(new class_2487()));
		assertTrue(condition("{\"type\": \"too-many-attributes:expression\", \"expression\": \"score == 5 && history.get(1) == 4L\"}")
				.test(again));
		server.stop();
	}

	/**
	 * Globals set, changed and deleted by actions; for_each changing a list and for_each_read running an action per
	 * element; scripts across two entities; and with_variables filling actions and conditions with variables.
	 */
	@Test
	void scriptActionsAndConditions() {
		MinecraftServer server = start();
		class_3222 alex = server.createPlayer("Alex");
		class_3222 bob = server.createPlayer("Bob");
		grant(server, "Alex", "stats", "history");
		grant(server, "Bob", "stats");
		Predicate<class_1297> bond = condition("{\"type\": \"too-many-attributes:expression\", \"expression\": \"Global.has(\\\"bond\\\")"
				+ " && Global.get(\\\"bond\\\") == 11\"}");

		// The unprefixed key bond is the same global as too-many-attributes:bond, which the delete
		// below removes: Alex sets it to 5 * 2 = 10 and Bob adds 1, giving the 11 the condition
		// expects.
		action("{\"type\": \"too-many-attributes:modify_global\", \"key\": \"bond\", \"value\": \"score * 2\"}").accept(alex);
		action("{\"type\": \"too-many-attributes:modify_global\", \"key\": \"bond\", \"operation\": \"add\", \"value\": \"1\"}").accept(bob);
		assertTrue(bond.test(alex));
		action("{\"type\": \"too-many-attributes:delete_global\", \"key\": \"too-many-attributes:bond\"}").accept(alex);
		assertFalse(bond.test(alex));

		// for_each rewrites each element and sees its index: history [1, 3] becomes [2, 6] and
		// score goes 5 + 0 + 1 = 6.
		action("{\"type\": \"too-many-attributes:for_each\", \"list\": \"history\", \"code\": \"value *= 2; score += index\"}").accept(alex);
		// for_each_read runs the inner action once per element with value bound: score goes 6 + 2
		// + 6 = 14.
		action("{\"type\": \"too-many-attributes:for_each_read\", \"list\": \"history\", \"action\": {\"type\":"
				+ " \"too-many-attributes:execute\", \"code\": \"score += value\"}}").accept(alex);
		// With Alex as actor and Bob as target, Bob's score becomes 14 and his rank novice!.
		bientity("{\"type\": \"too-many-attributes:execute\", \"code\": \"other.score = score; other.rank = rank + \\\"!\\\"\"}", alex, bob);
		// ${rank} is taken from the actor, novice, and ${other.score} from Bob, 14, so the global
		// rank_novice is set to 14.
		bientity("{\"type\": \"too-many-attributes:with_variables\", \"action\": {\"type\": \"too-many-attributes:modify_global\","
				+ " \"key\": \"rank_${rank}\", \"value\": \"${other.score}\"}}", alex, bob);
		assertEquals(14, GlobalStore.get(server).entry("rank_novice").value());
		// On Bob, ${score} and ${rank} become 14 and novice!, the latter inside the script's own
		// quotes, so the expression reads 14 == 14 && rank == "novice!".
		assertTrue(condition("{\"type\": \"too-many-attributes:with_variables\", \"condition\": {\"type\":"
				+ " \"too-many-attributes:expression\", \"expression\": \"${score} == 14 && rank == \\\"${rank}\\\"\"}}").test(bob));
		Predicate<class_3545<class_1297, class_1297>> same = ApoliDataTypes.BIENTITY_CONDITION.read(JsonParser.parseString(
				"{\"type\": \"too-many-attributes:expression\", \"expression\": \"other.score == score && other.rank != rank\"}"));
		assertTrue(same.test(new class_3545<>(alex, bob)));
		server.stop();
	}

	/** A full drop_oldest list loses its first element and shifts an insert with it; other full lists refuse. */
	@Test
	void listDataDropOldestAndLoopGuards() {
		// An int list h, at most 3 long, set by the true argument to drop its oldest element when
		// full, starting as [1, 2, 3].
		ListData list = new ListData("h", VarType.INT, 3, true, List.of(1, 2, 3));
		// Each add first drops the oldest element: add(4) gives [2, 3, 4]; add(2, 9) drops 2 and
		// moves the index from 2 to 1, giving [3, 9, 4]; add(0, 7) drops 3 and still puts 7 first,
		// giving [7, 9, 4].
		list.add(4);
		list.add(2, 9);
		list.add(0, 7);
		assertEquals(List.of(7, 9, 4), list.values());
		// The string is refused before anything is dropped, so the values stay the same.
		assertThrows(ScriptException.class, () -> list.add("x"));
		assertEquals(List.of(7, 9, 4), list.values());
		ScriptException full = assertThrows(ScriptException.class, () -> new ListData("s", VarType.INT, 1, false, List.of(1)).add(2));
		assertEquals("s is full (max_size 1); set \"when_full\": \"drop_oldest\" to drop the oldest element instead", full.getMessage());

		// beginLoop(false) allows set but refuses add; a nested beginLoop(true) refuses set too.
		// The loops end in reverse order, then add works again: [8, 9, 4] plus 5 drops 8 and gives
		// [9, 4, 5].
		list.beginLoop(false);
		list.set(0, 8);
		assertThrows(ScriptException.class, () -> list.add(1));
		list.beginLoop(true);
		assertThrows(ScriptException.class, () -> list.set(0, 1));
		list.endLoop(true);
		list.endLoop(false);
		list.add(5);
		assertEquals(List.of(9, 4, 5), list.values());
		assertThrows(ScriptException.class, () -> ListData.readOnly("p", VarType.STRING, List.of("a")).clear());
	}

	/** A global locked to a namespace takes writes only from holders of a power in it (or from no entity at all). */
	@Test
	void globalLocksLimitWriters() {
		MinecraftServer server = start();
		class_3222 alex = server.createPlayer("Alex");
		class_3222 bob = server.createPlayer("Bob");
		grant(server, "Alex", "stats");
		GlobalStore store = GlobalStore.get(server);
		// Before any lock, Bob, who holds no power, can write.
		store.set("bond", 1, bob);
		// The spaces around test are trimmed, as the error text below shows; Alex may lock because
		// he holds test:stats, a power in namespace test.
		store.lock("bond", " test ", alex);
		assertEquals("global too-many-attributes:bond is locked to test; only an entity with a power in test can change it",
				assertThrows(ScriptException.class, () -> store.set("bond", 2, bob)).getMessage());
		assertThrows(ScriptException.class, () -> store.unlock("bond", bob));
		// Locking to a power id needs the locking entity to hold that power; Bad Name below is
		// rejected as neither form.
		assertEquals("can't lock global too-many-attributes:bond to test:other: this entity holds no power test:other",
				assertThrows(ScriptException.class, () -> store.lock("bond", "test:other", alex)).getMessage());
		assertEquals("'Bad Name' isn't a namespace (mypack) or a power id (mypack:bond)",
				assertThrows(ScriptException.class, () -> store.lock("bond", "Bad Name", alex)).getMessage());
		// set returns the stored value, and a null entity writes past the lock.
		assertEquals(3, store.set("bond", 3, alex));
		assertEquals(4, store.set("bond", 4, null));
		// After Alex locks to the power id and then unlocks, Bob can write again.
		store.lock("bond", "test:stats", alex);
		store.unlock("bond", alex);
		assertEquals(5, store.set("bond", 5, bob));
		server.stop();
	}

	/** Scripts read scores, item slots and cooldowns, statistics and the last death, and name what is missing. */
	@Test
	void gameLookupsAndWhatTheyMiss() {
		MinecraftServer server = start();
		class_3222 alex = server.createPlayer("Alex");
		grant(server, "Alex", "stats", "satchel");
		// Alex gets score 4 in a new objective kills; the one-argument Scoreboard.get reads the
		// scripted entity's own score.
		server.method_3845().method_1180("Alex", server.method_3845().addObjective("kills", class_274.DUMMY)).setScore(4);
		alex.equipStack(class_1304.field_6173, new class_1799(class_1802.APPLE, 2));
		alex.method_7357().method_7906(class_1802.APPLE, 20);
		alex.method_14248().increase(class_3445.JUMP, 3);
		EntityContext context = new EntityContext(alex, null);
		// Scripts are evaluated directly through Parser instead of a condition, so failures
		// surface as exceptions; assertErrors takes pairs of script and expected message.
		Function<String, Object> eval = source -> Parser.valueExpression(source, false).eval(context);
		// Slot 0 of test:satchel is empty in this test, so its id reads minecraft:air; no death
		// has happened yet.
		assertEquals(List.of(4, false, "minecraft:apple", 2, 20, 3, "minecraft:air", false), Stream.of("Scoreboard.get(\"kills\")",
				"Scoreboard.has(\"Bob\", \"kills\")", "Item.id(\"weapon.mainhand\")", "Item.count(self, \"weapon.mainhand\")",
				"Item.cooldown(\"minecraft:apple\")", "Stat.get(\"minecraft.custom:minecraft.jump\")", "Item.id(\"test:satchel\", 0)",
				"Death.has()").map(eval).toList());
		ScriptLanguageTest.assertErrors(eval,
				"Scoreboard.get(\"deaths\")", "unknown scoreboard objective deaths",
				"Scoreboard.get(\"Bob\", \"kills\")", "Bob has no score in kills; check with Scoreboard.has first",
				"Item.id(\"hand\")", "unknown slot 'hand'; use weapon.mainhand, weapon.offhand, armor.head, armor.chest, armor.legs,"
						+ " armor.feet, hotbar.0-8, inventory.0-26 or enderchest.0-26",
				"Item.id(\"test:nope\", 0)", "unknown power test:nope",
				"Item.id(\"test:bar\", 0)", "this entity doesn't have the power test:bar",
				"Item.id(\"test:stats\", 0)", "test:stats isn't an origins:inventory power",
				"Item.count(\"test:satchel\", 5)", "slot 5 is outside test:satchel, which has slots 0 to 4",
				"Item.cooldown(\"minecraft:nope\")", "'minecraft:nope' is neither an item id (like minecraft:ender_pearl) nor a slot"
						+ " (weapon.mainhand, weapon.offhand, armor.head, armor.chest, armor.legs, armor.feet, hotbar.0-8, inventory.0-26"
						+ " or enderchest.0-26)",
				"Stat.get(\"jumps\")", "'jumps' isn't a statistic; name it like a scoreboard criterion, such as"
						+ " minecraft.custom:minecraft.jump or minecraft.mined:minecraft.stone",
				"Death.x()", "this entity has no death location; check with Death.has() first",
				"Global.get(\"nope\")", "there's no global too-many-attributes:nope; check with Global.has first",
				"Global.list(\"nope\").size()", "there's no global list too-many-attributes:nope; create it with"
						+ " Global.list(\"too-many-attributes:nope\", \"int\") (or another element type)",
				"cost", "cannot find variable cost on this entity (no too-many-attributes:variables, global_variables or list power"
						+ " it holds declares it)");
		// A 100-damage fall kills Alex, after which Death reports x 0 and the overworld.
		alex.method_5643(new class_1282("fall"), 100);
		assertEquals(List.of(true, 0, "minecraft:overworld"), Stream.of("Death.has()", "Death.x()", "Death.dimension()").map(eval).toList());
		server.stop();
	}
}
