package net.talsara.variables;

import io.github.apace100.apoli.power.InventoryPower;
import io.github.apace100.apoli.power.PowerTypeRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_274;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3445;
import net.minecraft.class_4208;
import net.minecraft.class_7923;
import net.talsara.power.TmaEntityConditions;
import net.talsara.power.TmaItemCooldowns;
import net.talsara.power.VanillaSlot;

/** Script context that reads and writes variables, lists, globals, scores and items on the entity running the
 *  script and, when there is one, the other entity. */
final class EntityContext extends Context {
	private final class_1297 self;
	private final class_1297 other;

	// Where a variable is stored: the holding entity and its variables power,
	// or, for a global_variables power, the global key and its type.
	private record Slot(class_1297 entity, VariablesPower power, String globalKey, VarType globalType) {}

	/**
	 * Resolved slots are cached per run under keys like "SELF:hp". A lookup that throws is not
	 * cached, so it fails again on the next use.
	 */
	private final Map<String, Slot> slots = new HashMap<>();
	private final Map<String, ListSource> listSources = new HashMap<>();
	private final Map<String, ListData> listData = new HashMap<>();
	// powers and variable names written this run, synced together in flush
	private final Map<class_1297, Set<VariablesPower>> changedPowers = new LinkedHashMap<>();
	/**
	 * Kept in step with changedPowers by write, so flush always finds a name set for each entity
	 * it syncs.
	 */
	private final Map<class_1297, Set<String>> changedNames = new HashMap<>();
	// global lists touched this run; the changed ones are reported in flush
	private final Set<ListData> globalLists = new LinkedHashSet<>();

	EntityContext(class_1297 self, class_1297 other) {
		this.self = self;
		this.other = other;
	}

	/**
	 * Any scope other than SELF means the other entity, which is null when there is none.
	 */
	private class_1297 entity(Node.Scope scope) {
		return scope == Node.Scope.SELF ? self : other;
	}

	private static String describe(Node.Scope scope) {
		return scope == Node.Scope.SELF ? "this entity" : "the other entity";
	}

	/**
	 * The conflict checks run before the list check, so a name declared twice reports the conflict
	 * rather than the list hint. With no entity, every lookup is null and this ends in "cannot
	 * find variable".
	 */
	private Slot slot(Node.Scope scope, String name) {
		var key = scope + ":" + name;
		Slot slot = slots.get(key);
		if (slot == null) {
			var entity = entity(scope);
			var power = entity == null ? null : VariableStore.find(entity, name);
			var global = entity == null ? null : VariableStore.findGlobal(entity, name);
			boolean isList = entity != null && VariableStore.findList(entity, name) != null;
			if (power != null && global != null)
				throw new ScriptException(name + " is declared by both a variables and a global_variables power on " + describe(scope));
			if ((power != null || global != null) && isList)
				throw new ScriptException(name + " is declared as both a variable and a list on " + describe(scope));
			if (isList)
				throw new ScriptException(name + " is a list; use " + name + ".get(i), " + name
						+ ".size() and the other list methods, or loop over it with for_each");
			if (global != null) {
				// The global key and type are taken once, at first lookup, and reused for the rest
				// of the run.
				slot = new Slot(entity, null, global.key(GlobalStore.of(entity), name), global.typeOf(name));
			} else if (power != null) {
				slot = new Slot(entity, power, null, null);
			} else throw new ScriptException("cannot find variable " + name + " on " + describe(scope)
					+ " (no too-many-attributes:variables, global_variables or list power it holds declares it)");
			slots.put(key, slot);
		}
		return slot;
	}

	@Override
	ListData list(Node.Scope scope, String name) {
		// Returns null when no list power declares the name, so the caller can treat it otherwise.
		// Only a clash with a variables power throws here.
		var key = scope + ":" + name;
		var data = listData.get(key);
		if (data == null) {
			var entity = entity(scope);
			var source = entity == null ? null : VariableStore.findList(entity, name);
			if (source == null) return null;
			if (VariableStore.find(entity, name) != null)
				throw new ScriptException(name + " is declared as both a variable and a list on " + describe(scope));
			data = source.data();
			// Kept so flush can sync each list that was touched.
			listSources.put(key, source);
			listData.put(key, data);
		}
		return data;
	}

	@Override
	Object read(Node.Scope scope, String name) {
		var slot = slot(scope, name);
		// Globals are read from the store on every call, so writes made elsewhere during the run
		// are seen.
		return slot.globalKey() != null ? GlobalStore.of(slot.entity()).get(slot.globalKey()) : slot.power().get(name);
	}

	@Override
	VarType typeOf(Node.Scope scope, String name) {
		var slot = slot(scope, name);
		return slot.globalKey() != null ? slot.globalType() : slot.power().typeOf(name);
	}

	/** Stores the new value; power variables are synced in flush. Writing
	 *  the value a variable already holds changes nothing and syncs nothing. */
	@Override
	void write(Node.Scope scope, String name, Object value) {
		var slot = slot(scope, name);
		if (slot.globalKey() != null) {
			var store = GlobalStore.of(slot.entity());
			// Globals are set at once, never queued for flush. The entity running the script is
			// passed even when the slot belongs to the other entity.
			if (!value.equals(store.get(slot.globalKey()))) {
				store.set(slot.globalKey(), value, self);
			}
			return;
		}
		// The value must not be null, since equals is called on it. An equal value returns before
		// anything is marked for sync.
		if (value.equals(slot.power().get(name))) return;
		slot.power().set(name, value);
		// Linked collections keep the order of first write, and flush syncs in that order.
		changedPowers.computeIfAbsent(slot.entity(), p -> new LinkedHashSet<>()).add(slot.power());
		changedNames.computeIfAbsent(slot.entity(), p -> new HashSet<>()).add(name);
	}

	/** The score of {@code holder} on the objective, or of the entity running
	 *  the script when {@code holder} is null. A missing objective or score throws. */
	@Override
	int score(String holder, String objectiveName) {
		// The scoreboard always comes from the world of the entity running the script, whichever
		// holder is read.
		var board = self.method_37908().method_8428();
		var objective = board.method_1170(objectiveName);
		if (objective == null)
			throw new ScriptException("unknown scoreboard objective " + objectiveName
					+ (self.method_37908().method_8608() ? " (the client may only know objectives shown in a display slot)" : ""));
		var name = holder == null ? self.method_5820() : holder;
		// A missing score throws instead of reading as some default.
		if (!board.method_1183(name, objective))
			throw new ScriptException(name + " has no score in " + objectiveName + "; check with Scoreboard.has first");
		return board.method_1180(name, objective).method_1126();
	}

	@Override
	boolean hasScore(String holder, String objectiveName) {
		var board = self.method_37908().method_8428();
		var objective = board.method_1170(objectiveName);
		return objective != null && board.method_1183(holder == null ? self.method_5820() : holder, objective);
	}

	private class_1297 entityOrFail(Node.Scope scope) {
		var entity = entity(scope);
		if (entity == null) throw new ScriptException("there is no other entity here to read items from");
		return entity;
	}

	/** The stack in a slot of an origins:inventory power, for #itemId and #itemCount. */
	private class_1799 stack(Node.Scope scope, String powerId, int slot) {
		var entity = entityOrFail(scope);
		class_2960 id = class_2960.method_12829(powerId);
		if (id == null)
			throw new ScriptException("'" + powerId + "' isn't a power id; write it as namespace:path, like mypack:satchel");
		if (!PowerTypeRegistry.contains(id))
			throw new ScriptException("unknown power " + powerId);
		var power = PowerTypeRegistry.get(id).get(entity);
		if (power == null)
			throw new ScriptException(describe(scope) + " doesn't have the power " + powerId);
		if (!(power instanceof InventoryPower inventory))
			throw new ScriptException(powerId + " isn't an origins:inventory power");
		// For example, a power with 9 slots accepts 0 to 8, and 9 or -1 throws.
		if (slot < 0 || slot >= inventory.method_5439())
			throw new ScriptException("slot " + slot + " is outside " + powerId + ", which has slots 0 to " + (inventory.method_5439() - 1));
		return inventory.method_5438(slot);
	}

	/** The stack in a vanilla slot, for #slotItemId and #slotItemCount. A slot
	 *  the entity doesn't have throws rather than reading as empty. */
	private class_1799 vanillaStack(Node.Scope scope, String slotName) {
		var entity = entityOrFail(scope);
		VanillaSlot slot;
		try {
			slot = VanillaSlot.parse(slotName);
		} catch (IllegalArgumentException e) {
			throw new ScriptException(e.getMessage());
		}
		var stack = slot.stack(entity);
		// A null stack means the entity lacks the slot. Equipment slots name the entity; the other
		// groups exist only on players.
		if (stack == null)
			throw new ScriptException(slot.equipment() != null
					? describe(scope) + " has no " + slot.name() + " slot"
					: "only players have " + slot.group() + " slots");
		return stack;
	}

	/** Ticks of cooldown left on an item, given by id or by the slot holding
	 *  it. Only players have item cooldowns; any other entity yields 0. */
	@Override
	int itemCooldown(Node.Scope scope, String itemOrSlot) {
		var entity = entityOrFail(scope);
		// A string that parses as a slot is never tried as an item id. A parse failure just means
		// it is treated as an id.
		VanillaSlot slot = null;
		try {
			slot = VanillaSlot.parse(itemOrSlot);
		} catch (IllegalArgumentException ignored) {
		}
		class_1792 item;
		if (slot != null) {
			item = vanillaStack(scope, itemOrSlot).method_7909();
		} else {
			var id = class_2960.method_12829(itemOrSlot.trim());
			// An id missing from the item registry throws rather than falling back to a default
			// item.
			if (id == null || !class_7923.field_41178.method_10250(id)) {
				throw new ScriptException("'" + itemOrSlot + "' is neither an item id (like minecraft:ender_pearl)"
						+ " nor a slot (weapon.mainhand, weapon.offhand, armor.head, armor.chest, armor.legs,"
						+ " armor.feet, hotbar.0-8, inventory.0-26 or enderchest.0-26)");
			}
			item = class_7923.field_41178.method_10223(id);
		}
		// The argument is checked even for non-players, so a bad one throws for every entity.
		return entity instanceof class_1657 player ? TmaItemCooldowns.ticksRemaining(player, item) : 0;
	}

	/** Where the entity last died: whether it has, the distance to it, the
	 *  block x/y/z, or the dimension. Only players remember a death. */
	@Override
	Object lastDeath(Node.Scope scope, String method) {
		var entity = entity(scope);
		if (entity == null)
			throw new ScriptException("there is no other entity here to read a death location from");
		// Non-players get an empty location, so "has" is false and x, y and z throw.
		var death = entity instanceof class_1657 player ? player.method_43122() : Optional.<class_4208>empty();
		return switch (method) {
			case "has" -> death.isPresent();
			// -1.0 for an entity that isn't a player
			case "distance" -> entity instanceof class_1657 player
					? TmaEntityConditions.lastDeathDistance(player) : -1D;
			default -> {
				var pos = death.orElseThrow(() -> new ScriptException(describe(scope)
						+ " has no death location; check with Death.has() first"));
				yield switch (method) {
					case "x" -> pos.method_19446().method_10263();
					case "y" -> pos.method_19446().method_10264();
					case "z" -> pos.method_19446().method_10260();
					// Any method not matched above returns the dimension id. Names are not
					// validated here.
					default -> pos.method_19442().method_29177().toString();
				};
			}
		};
	}

	/** The Global methods: has, get, set, delete, bind, lock, unlock, and
	 *  any other name opens a global list. */
	@Override
	Object global(String method, Object[] args, Node.Scope bindScope) {
		var store = GlobalStore.of(self);
		// Every method, even one that ignores the key, requires args[0] to be a String.
		var key = (String) args[0];
		return switch (method) {
			case "has" -> store.has(key);
			case "get" -> store.get(key);
			case "set" -> store.set(key, args[1], self);
			case "delete" -> store.delete(key, self);
			case "bind" -> {
				var target = entity(bindScope);
				if (target == null)
					throw new ScriptException("there is no other entity here to bind global " + key + " to");
				store.bind(key, target, self);
				yield null;
			}
			case "lock" -> {
				store.lock(key, (String) args[1], self);
				yield null;
			}
			case "unlock" -> {
				store.unlock(key, self);
				yield null;
			}
			default -> {
				VarType elementType = null;
				// The element type is optional. When it is absent, null is passed to the store.
				if (args.length > 1) {
					elementType = VarType.byKeyword((String) args[1]);
					if (elementType == null)
						throw new ScriptException("'" + args[1] + "' isn't an element type; use int, long, float, double, boolean or String");
				}
				var list = store.list(key, elementType, self);
				// Recorded so flush can report the list if it changed. The set keeps one entry per
				// list.
				globalLists.add(list);
				yield list;
			}
		};
	}

	/** A global assignment: a plain one sets the value, a compound one needs
	 *  an existing non-list global. */
	@Override
	Object globalAssign(String key, String op, Object value) {
		var store = GlobalStore.of(self);
		if (op == null) return store.set(key, value, self);
		// A null type covers both an absent key and a list. has() tells the two apart for the
		// message.
		var type = store.typeOf(key);
		if (type == null)
			throw new ScriptException(store.has(key)
					? "global " + GlobalStore.normalize(key) + " is a list"
					: "there's no global " + GlobalStore.normalize(key) + " to change; use the set operation first");
		return store.set(key, Ops.compound(op, store.get(key), value, type, "global " + GlobalStore.normalize(key)), self);
	}

	@Override
	void checkGlobalListWrite(ListData list) {
		GlobalStore.of(self).checkListWritable(list, self);
	}

	/** A vanilla statistic, named like a scoreboard criterion. Only server
	 *  players have statistics; any other entity yields 0. */
	@Override
	int stat(Node.Scope scope, String name) {
		var entity = entity(scope);
		if (entity == null)
			throw new ScriptException("there is no other entity here to read a statistic from");
		class_3445<?> stat = class_274.method_1224(name.trim()).orElse(null) instanceof class_3445<?> found ? found : null;
		if (stat == null)
			throw new ScriptException("'" + name + "' isn't a statistic; name it like a scoreboard criterion,"
					+ " such as minecraft.custom:minecraft.jump or minecraft.mined:minecraft.stone");
		return entity instanceof class_3222 player ? player.method_14248().method_15025(stat) : 0;
	}

	@Override
	String itemId(Node.Scope scope, String powerId, int slot) {
		return class_7923.field_41178.method_10221(stack(scope, powerId, slot).method_7909()).toString();
	}

	@Override
	int itemCount(Node.Scope scope, String powerId, int slot) {
		return stack(scope, powerId, slot).method_7947();
	}

	@Override
	String slotItemId(Node.Scope scope, String slot) {
		return class_7923.field_41178.method_10221(vanillaStack(scope, slot).method_7909()).toString();
	}

	@Override
	int slotItemCount(Node.Scope scope, String slot) {
		return vanillaStack(scope, slot).method_7947();
	}

	/** Reports the changed global lists, then syncs the written powers, then
	 *  the touched lists. */
	void flush() {
		// Global lists are checked and reported first, then written powers are synced, then
		// touched list powers.
		if (!globalLists.isEmpty()) {
			var store = GlobalStore.of(self);
			for (var list : globalLists) {
				if (list.takeDirty()) store.listChanged(list);
			}
		}
		changedPowers.forEach((entity, powers) -> VariableStore.sync(entity, powers, changedNames.get(entity)));
		for (var list : listSources.values()) list.syncIfDirty();
	}
}
