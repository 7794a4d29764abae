/*
 * Resolves script variable names to the powers held by a self entity and an optional other entity,
 * caching each successful resolution by scope and name so repeated reads and writes skip the
 * lookup. Scalar writes to variables powers are stored at once but only recorded as changed, while
 * globals are written to the entity's GlobalStore immediately. flush must run after the script: it
 * reports dirty global lists, then syncs each changed power with the names changed on its entity,
 * then lets every resolved list source sync itself. Besides variables, it reads scoreboards,
 * inventory-power and vanilla slots, item cooldowns, death locations and statistics from the bound
 * entities.
 */
package net.talsara.variables;

import io.github.apace100.apoli.power.InventoryPower;
import io.github.apace100.apoli.power.Power;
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
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3445;
import net.minecraft.class_4208;
import net.minecraft.class_7923;
import net.talsara.power.OppEntityConditions;
import net.talsara.power.OppItemCooldowns;
import net.talsara.power.VanillaSlot;

/**
 * Binds scripts to the live variables of one or two entities.
 *
 * <p>A name has to resolve to exactly one variables, global_variables or list power the entity holds
 * ({@link VariableStore}). Reads are live; changed variable powers and lists are synced once, on
 * {@link #flush}.
 */
final class EntityContext extends Context {
    /** Where a name resolved: a concrete power, or this entity's Global pool for a shared name. */
    private record Slot(class_1297 entity, VariablesPower power, String globalKey, VarType globalType) {}

    private final class_1297 self;
    /**
     * May be null. Every lookup on a non-SELF scope then sees null and either fails with a message
     * about the other entity or, for lists, finds no list.
     */
    private final class_1297 other;
    /**
     * Keyed by the scope and the name joined with a colon. Only successful resolutions are stored,
     * so a name that fails is looked up, and fails, again on each use.
     */
    private final Map<String, Slot> slots = new HashMap<>();
    /* by the same 'scope:name' keys as the slots: the list source each name resolved to, and its data */
    private final Map<String, ListSource> listSources = new HashMap<>();
    private final Map<String, ListData> listData = new HashMap<>();
    /**
     * Per entity, the variables powers with at least one changed value, in the order they first
     * changed; flush syncs each set once.
     */
    private final Map<class_1297, Set<VariablesPower>> changedPowers = new LinkedHashMap<>();
    // which scalar names were changed, per entity: flush hands these to the sync
    private final Map<class_1297, Set<String>> changedNames = new HashMap<>();
    /* global list handles handed out by Global.list: on flush, each one whose dirty flag is set is
       reported back to the store */
    private final Set<ListData> globalLists = new LinkedHashSet<>();

    EntityContext(class_1297 self, class_1297 other) {
        this.self = self;
        this.other = other;
    }

    /**
     * Any scope other than SELF maps to other, so callers must not rely on it to reject unexpected
     * scopes.
     */
    private class_1297 entity(Node.Scope scope) {
        return scope == Node.Scope.SELF ? self : other;
    }

    private static String describe(Node.Scope scope) {
        return scope == Node.Scope.SELF ? "this entity" : "the other entity";
    }

    /**
     * All three sources are checked together so a name declared by two kinds of power is an error
     * instead of a silent pick. With a null entity all three come out absent and the name ends in
     * the cannot-find error.
     */
    private Slot slot(Node.Scope scope, String name) {
        String key = scope + ":" + name;
        Slot slot = slots.get(key);
        if (slot == null) {
            class_1297 entity = entity(scope);
            VariablesPower power = entity == null ? null : VariableStore.find(entity, name);
            GlobalVariablesPower global = entity == null ? null : VariableStore.findGlobal(entity, name);
            boolean isList = entity != null && VariableStore.findList(entity, name) != null;
            if (power != null && global != null) {
                throw new ScriptException(name + " is declared by both a variables and a global_variables power on "
                        + describe(scope));
            } else if ((power != null || global != null) && isList) {
                throw new ScriptException(name + " is declared as both a variable and a list on " + describe(scope));
            } else if (isList) {
                // a list can't be read as a single value
                throw new ScriptException(name + " is a list; use " + name + ".get(i), " + name
                        + ".size() and the other list methods, or loop over it with for_each");
            } else if (global != null) {
                // A global resolves to its key in this entity's store plus its declared type; the
                // value itself is fetched from the store on each read, so changes by other writers
                // show up.
                slot = new Slot(entity, null, global.key(GlobalStore.of(entity), name), global.typeOf(name));
                slots.put(key, slot);
                return slot;
            } else if (power == null) {
                throw new ScriptException("cannot find variable " + name + " on " + describe(scope)
                        + " (no origins-powerful-powers:variables, global_variables or list power it holds declares it)");
            }
            // A name found only in a variables power is cached with that power and no global key,
            // which is how read, typeOf and write tell the two kinds apart.
            slot = new Slot(entity, power, null, null);
            slots.put(key, slot);
        }
        return slot;
    }

    @Override
    ListData list(Node.Scope scope, String name) {
        // Lists are cached apart from scalars under the same kind of key. A null result (no
        // entity, or no list source) is not cached and tells the caller the name is not a backed
        // list.
        String key = scope + ":" + name;
        ListData data = listData.get(key);
        if (data == null) {
            class_1297 entity = entity(scope);
            ListSource source = entity == null ? null : VariableStore.findList(entity, name);
            if (source == null) {
                return null;
            }
            // The clash with a variables power is checked here as well, so list access fails the
            // same way slot() does.
            if (VariableStore.find(entity, name) != null) {
                throw new ScriptException(name + " is declared as both a variable and a list on " + describe(scope));
            }
            data = source.data();
            // Registering the source here is what makes flush call syncIfDirty on it later.
            listSources.put(key, source);
            listData.put(key, data);
        }
        return data;
    }

    @Override
    Object read(Node.Scope scope, String name) {
        Slot slot = slot(scope, name);
        return slot.globalKey() != null ? GlobalStore.of(slot.entity()).get(slot.globalKey()) : slot.power().get(name);
    }

    @Override
    VarType typeOf(Node.Scope scope, String name) {
        Slot slot = slot(scope, name);
        return slot.globalKey() != null ? slot.globalType() : slot.power().typeOf(name);
    }

    @Override
    void write(Node.Scope scope, String name, Object value) {
        Slot slot = slot(scope, name);
        if (slot.globalKey() != null) {
            // globals go straight to the store instead of waiting for flush
            GlobalStore store = GlobalStore.of(slot.entity());
            // Compared with equals before storing, so assigning the current value neither touches
            // the store nor counts as a change; equals is called on value, so value must be
            // non-null.
            if (!value.equals(store.get(slot.globalKey()))) {
                // The writer passed is always self, even when scope is OTHER and the store belongs
                // to the other entity.
                store.set(slot.globalKey(), value, self);
            }
            return;
        }
        if (value.equals(slot.power().get(name))) {
            return; // unchanged: nothing to store or sync
        }
        // The power is updated now so later reads in the same run see the new value. Recording the
        // power and the name defers the sync to flush, so ten writes to one variable still lead to
        // one sync.
        slot.power().set(name, value);
        changedPowers.computeIfAbsent(slot.entity(), entity -> new LinkedHashSet<>()).add(slot.power());
        changedNames.computeIfAbsent(slot.entity(), entity -> new HashSet<>()).add(name);
    }

    @Override
    int score(String holder, String objectiveName) {
        // A null holder stands for the self entity's own name. A missing objective and a missing
        // score are separate errors, each with its own hint.
        class_269 board = self.method_37908().method_8428();
        class_266 objective = board.method_1170(objectiveName);
        if (objective == null) {
            throw new ScriptException("unknown scoreboard objective " + objectiveName + (self.method_37908()
                    .method_8608() ? " (the client may only know objectives shown in a display slot)" : ""));
        }
        String name = holder == null ? self.method_5820() : holder;
        if (!board.method_1183(name, objective)) {
            throw new ScriptException(name + " has no score in " + objectiveName + "; check with Scoreboard.has first");
        }
        return board.method_1180(name, objective).method_1126();
    }

    @Override
    boolean hasScore(String holder, String objectiveName) {
        // Same lookups as score, but it never throws: an unknown objective or an absent score just
        // answers false.
        class_269 board = self.method_37908().method_8428();
        class_266 objective = board.method_1170(objectiveName);
        return objective != null && board.method_1183(holder == null ? self.method_5820() : holder, objective);
    }

    /**
     * Only other can be null, so the message names the other entity.
     */
    private class_1297 entityOrFail(Node.Scope scope) {
        class_1297 entity = entity(scope);
        if (entity == null) {
            throw new ScriptException("there is no other entity here to read items from");
        }
        return entity;
    }

    // validates the id syntax, that it is a registered power the target holds, and that the power
    // is an inventory with that slot
    private class_1799 stack(Node.Scope scope, String powerId, int slot) {
        class_1297 target = entityOrFail(scope);
        // A malformed id comes back null and gets the namespace:path hint, while a well-formed but
        // unregistered one gets the unknown-power error.
        class_2960 id = class_2960.method_12829(powerId);
        if (id == null) {
            throw new ScriptException("'" + powerId + "' isn't a power id; write it as namespace:path, like mypack:satchel");
        } else if (!PowerTypeRegistry.contains(id)) {
            throw new ScriptException("unknown power " + powerId);
        }
        Power power = PowerTypeRegistry.get(id).get(target);
        // A null power means the target doesn't hold that power type, which is reported separately
        // from an unknown id.
        if (power == null) {
            throw new ScriptException(describe(scope) + " doesn't have the power " + powerId);
        } else if (power instanceof InventoryPower inventory) {
            // Bounds come from the inventory's size: with 9 slots, valid slots are 0 to 8, and
            // slot 9 fails with a message naming slots 0 to 8.
            if (slot < 0 || slot >= inventory.method_5439()) {
                throw new ScriptException("slot " + slot + " is outside " + powerId + ", which has slots 0 to "
                        + (inventory.method_5439() - 1));
            }
            return inventory.method_5438(slot);
        } else {
            throw new ScriptException(powerId + " isn't an origins:inventory power");
        }
    }

    private class_1799 vanillaStack(Node.Scope scope, String slotName) {
        class_1297 target = entityOrFail(scope);
        VanillaSlot slot;
        // Parse failures become script errors carrying the same message text.
        try {
            slot = VanillaSlot.parse(slotName);
        } catch (IllegalArgumentException e) {
            throw new ScriptException(e.getMessage());
        }
        class_1799 stack = slot.stack(target);
        // A null stack means the entity lacks the slot: for an equipment slot it names that slot
        // on this entity, otherwise the slot's group is one only players have.
        if (stack == null) {
            throw new ScriptException(slot.equipment() != null ? describe(scope) + " has no " + slot.name() + " slot"
                    : "only players have " + slot.group() + " slots");
        }
        return stack;
    }

    @Override
    int itemCooldown(Node.Scope scope, String itemOrSlot) {
        // The argument is tried as a slot first, so anything VanillaSlot.parse accepts is never
        // read as an item id. slot stays null when parsing fails.
        class_1297 target = entityOrFail(scope);
        VanillaSlot slot = null;
        try {
            slot = VanillaSlot.parse(itemOrSlot);
        } catch (IllegalArgumentException e) {
            // not a slot: read it as an item id instead (an id that isn't an item at all throws below)
        }
        class_1792 item;
        if (slot != null) {
            // The string is parsed again inside vanillaStack, and the item is whatever the slot
            // holds; a missing slot fails there.
            item = vanillaStack(scope, itemOrSlot).method_7909();
        } else {
            // Only the item-id path trims the text. The registry membership check also rejects ids
            // that are well formed but name no item.
            class_2960 id = class_2960.method_12829(itemOrSlot.trim());
            if (id == null || !class_7923.field_41178.method_10250(id)) {
                throw new ScriptException("'" + itemOrSlot
                        + "' is neither an item id (like minecraft:ender_pearl) nor a slot (weapon.mainhand, weapon.offhand, armor.head, armor.chest, armor.legs, armor.feet, hotbar.0-8, inventory.0-26 or enderchest.0-26)");
            }
            item = (class_1792) class_7923.field_41178.method_10223(id);
        }
        // Non-player entities always report 0 ticks, whether a slot or an item id was given.
        return target instanceof class_1657 player ? OppItemCooldowns.ticksRemaining(player, item) : 0;
    }

    @Override
    Object lastDeath(Node.Scope scope, String method) {
        // has and distance are answered even without a death location, and distance is -1.0 for
        // non-players. The coordinate and dimension methods need a location and throw when there
        // is none.
        class_1297 target = entity(scope);
        if (target == null) {
            throw new ScriptException("there is no other entity here to read a death location from");
        }
        Optional<class_4208> death = target instanceof class_1657 player
                ? player.method_43122() : Optional.empty();
        if (method.equals("has")) {
            return death.isPresent();
        } else if (method.equals("distance")) {
            return target instanceof class_1657 player ? OppEntityConditions.lastDeathDistance(player) : -1.0;
        }
        class_4208 pos = death.orElseThrow(() -> new ScriptException(
                describe(scope) + " has no death location; check with Death.has() first"));
        return switch (method) {
            case "x" -> pos.method_19446().method_10263();
            case "y" -> pos.method_19446().method_10264();
            case "z" -> pos.method_19446().method_10260();
            // Every method other than has, distance, x, y and z returns the dimension id as a
            // string.
            default -> pos.method_19442().method_29177().toString();
        };
    }

    @Override
    Object global(String method, Object[] args, Node.Scope bindScope) {
        // All Global calls use self's store and pass self as the acting entity; bindScope only
        // picks which entity bind connects to. args[0] is cast to String for every method, and set
        // and lock also read args[1].
        GlobalStore store = GlobalStore.of(self);
        String key = (String) args[0];
        return switch (method) {
            case "has" -> store.has(key);
            case "get" -> store.get(key);
            case "set" -> store.set(key, args[1], self);
            case "delete" -> store.delete(key, self);
            case "bind" -> {
                class_1297 target = entity(bindScope);
                if (target == null) {
                    throw new ScriptException("there is no other entity here to bind global " + key + " to");
                }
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
            // Any other method name is taken as a list request. An optional second argument names
            // the element type by keyword, and an unknown keyword fails before the store is
            // touched. The handle is remembered so flush can report it if it was changed.
            default -> {
                VarType elementType = null;
                if (args.length > 1) {
                    elementType = VarType.byKeyword((String) args[1]);
                    if (elementType == null) {
                        throw new ScriptException("'" + args[1]
                                + "' isn't an element type; use int, long, float, double, boolean or String");
                    }
                }
                ListData list = store.list(key, elementType, self);
                globalLists.add(list);
                yield list;
            }
        };
    }

    @Override
    Object globalAssign(String key, String op, Object value) {
        // A plain = goes straight to set. A compound operator needs an existing scalar: if typeOf
        // is null, has being true means the key holds a list, and has being false means it was
        // never set. For example, a global holding 5 with += 3 combines the stored 5 and 3 under
        // the stored type and stores the result through the same set call.
        GlobalStore store = GlobalStore.of(self);
        if (op == null) {
            return store.set(key, value, self);
        }
        VarType type = store.typeOf(key);
        if (type == null) {
            throw new ScriptException(store.has(key) ? "global "
                    + GlobalStore.normalize(key) + " is a list"
                    : "there's no global " + GlobalStore.normalize(key) + " to change; use the set operation first");
        }
        return store.set(key, Ops.compound(op, store.get(key), value, type, "global " + GlobalStore.normalize(key)),
                self);
    }

    @Override
    void checkGlobalListWrite(ListData list) {
        // The store decides whether the list may change, with self as the writer.
        GlobalStore.of(self).checkListWritable(list, self);
    }

    @Override
    int stat(Node.Scope scope, String name) {
        class_1297 target = entity(scope);
        if (target == null) {
            throw new ScriptException("there is no other entity here to read a statistic from");
        }
        // The name is trimmed and looked up as a criterion. A criterion that exists but isn't a
        // statistic is treated like an unknown one.
        class_3445<?> stat = class_274.method_1224(name.trim()).orElse(null) instanceof class_3445<?> found ? found
                : null;
        if (stat == null) {
            throw new ScriptException("'" + name + "' isn't a statistic; name it like a scoreboard criterion, "
                    + "such as minecraft.custom:minecraft.jump or minecraft.mined:minecraft.stone");
        }
        // Only class_3222 targets have the statistic read; any other entity yields 0.
        return target instanceof class_3222 player ? player.method_14248().method_15025(stat) : 0;
    }

    @Override
    String itemId(Node.Scope scope, String powerId, int slot) {
        // Goes through stack(), so every power-id and slot check runs before the registry looks up
        // the id of the stack's item.
        return class_7923.field_41178.method_10221(stack(scope, powerId, slot).method_7909()).toString();
    }

    @Override
    int itemCount(Node.Scope scope, String powerId, int slot) {
        return stack(scope, powerId, slot).method_7947();
    }

    @Override
    String slotItemId(Node.Scope scope, String slot) {
        // Goes through vanillaStack(), so slot parsing and the slot-existence checks run before
        // the registry lookup.
        return class_7923.field_41178.method_10221(vanillaStack(scope, slot).method_7909()).toString();
    }

    @Override
    int slotItemCount(Node.Scope scope, String slot) {
        return vanillaStack(scope, slot).method_7947();
    }

    /** reports changed global lists to the store, then syncs changed variables and lists, once at the end */
    void flush() {
        // Global lists are reported first, then variables powers sync with only the names changed
        // on their entity, then each list source cached by list() syncs if dirty. A handle whose
        // takeDirty answers false is skipped.
        if (!globalLists.isEmpty()) {
            GlobalStore store = GlobalStore.of(self);
            for (ListData list : globalLists) {
                if (list.takeDirty()) {
                    store.listChanged(list);
                }
            }
        }
        // changedNames has an entry for every entity in changedPowers, since write adds to both
        // together.
        changedPowers.forEach((entity, powers) -> VariableStore.sync(entity, powers, changedNames.get(entity)));
        for (ListSource list : listSources.values()) {
            list.syncIfDirty();
        }
    }
}
