package net.talsara.variables;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.Power;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Server-wide values shared by all entities and scripts, kept in the
 * overworld's persistent state storage.
 *
 * <p>One store per server, found via {@code get(server)}. Scalars and lists
 * sit side by side as {@link Entry entries}, bindable to entities' lifetimes,
 * lockable to one namespace or power, and prunable by age.
 *
 * <p>Bound entity UUIDs are saved with each entry and restored on load.
 */
public final class GlobalStore extends class_18 {

	/** The storage key, also the saved data file name. */
	private static final String DATA_NAME = "too-many-attributes_global";

	/** The cap every global list gets; scripts never touch it. */
	private static final int LIST_MAX_SIZE = 1024;

	/**
	 * One named thing in the store: a scalar or a list. Public shape so
	 * commands can show it back; the mutable parts stay store-private.
	 */
	public static final class Entry {
		final String key;
		final VarType type;
		/** Lists only; scalars keep their value directly. */
		final ListData list;
		Object value;
		long lastWritten;
		/** The namespace or power-id allowed to write it; null = anyone may. */
		String owner;
		/** Entities this global follows; emptied together = the lifetime runs out. */
		final Set<UUID> bound = new LinkedHashSet<>();

		Entry(final String key, final VarType type, final ListData list, final Object value) {
			this.key = key;
			this.type = type;
			this.list = list;
			this.value = value;
		}

		public String key() {
			return key;
		}

		public boolean isList() {
			return list != null;
		}

		public VarType type() {
			return type;
		}

		public String owner() {
			return owner;
		}

		public long lastWritten() {
			return lastWritten;
		}

		public Set<UUID> bound() {
			return bound;
		}

		/** The value as script-source text: strings quoted, numbers and lists bare. */
		public String describe() {
			if (list == null) return type == VarType.STRING ? "\"" + value + "\"" : String.valueOf(value);
			return list.values().toString();
		}

		public Object value() {
			return value;
		}
	}

	/**
	 * Sorted by key, so entries() and the saved data both list globals in key order.
	 */
	private final Map<String, Entry> entries = new TreeMap<>();

	/** Reverse index for disconnects: entity -> the globals it follows. */
	private final Map<UUID, Set<String>> byEntity = new HashMap<>();

	/** Set by {@link #get}; the source of the game time. */
	private MinecraftServer server;

	private GlobalStore() {}

	public static GlobalStore get(final MinecraftServer server) {
		final GlobalStore store = server.method_30002().method_17983().method_17924(
				GlobalStore::load, GlobalStore::new, DATA_NAME);
		// Reassigned on every call because neither load nor the constructor receives the server;
		// until then gameTime reads 0.
		store.server = server;
		return store;
	}

	/** The store for script access: server-only, so HUD renders fail clean. */
	static GlobalStore of(final class_1297 entity) {
		final MinecraftServer server = entity.method_5682();
		// Throws when there's no server or the entity is on the client side, so scripts there get
		// a script error rather than a second, client-only store.
		if (server == null || entity.method_37908().method_8608()) {
			throw new ScriptException(
					"global values only exist on the server, so they can't be read here"
							+ " (for example in a hud_render condition)");
		}
		return get(server);
	}

	/** Full id, or a bare name that takes the mod's namespace. */
	public static String normalize(final String key) {
		final String trimmed = key.trim();
		// A bare name gets the mod's namespace: "bond/alice" becomes
		// "too-many-attributes:bond/alice".
		final String full = trimmed.indexOf(':') < 0 ? "too-many-attributes:" + trimmed : trimmed;
		final class_2960 id = class_2960.method_12829(full);
		if (id == null || trimmed.isEmpty()) {
			throw new ScriptException("'" + key + "' isn't a valid global key;"
					+ " use lowercase letters, digits and _ - . / like mypack:bond/alice");
		}
		return id.toString();
	}

	/** Evaluates a constant value expression. */
	public static Object literal(final String source) {
		return Parser.valueExpression(source, false).eval(new Context.Initializers(Map.of()));
	}

	// ---------------------------------------------------------------- reading

	boolean has(final String key) {
		return entries.containsKey(normalize(key));
	}

	/** A scalar's value ({@link #list} for lists). */
	Object get(final String key) {
		final Entry entry = existing(key);
		if (entry.isList())
			throw new ScriptException("global " + entry.key + " is a list;"
					+ " use Global.list(\"" + entry.key + "\").get(i) and the other list methods");
		return entry.value;
	}

	VarType typeOf(final String key) {
		final Entry entry = entries.get(normalize(key));
		// Null both when the key is absent and when the global there is a list.
		return entry == null || entry.isList() ? null : entry.type;
	}

	/** The list under the key, null when absent or a scalar there. */
	public ListData listForCommand(final String key) {
		final Entry entry = entries.get(normalize(key));
		return entry == null ? null : entry.list;
	}

	public Collection<Entry> entries() {
		return entries.values();
	}

	public Entry entry(final String key) {
		return entries.get(normalize(key));
	}

	// ---------------------------------------------------------------- writing

	/** Set with a type inferred from the value, or coerced to an existing scalar's type. */
	public Object set(final String key, final Object value, final class_1297 writer) {
		final String id = normalize(key);
		Entry entry = entries.get(id);
		// A new global takes the value's inferred type and no owner, so only existing entries face
		// the lock check.
		if (entry == null) {
			entry = new Entry(id, VarType.of(value), null, value);
			entries.put(id, entry);
		} else {
			// The lock check runs before the list check, so a locked list reports the lock first.
			checkWritable(entry, writer);
			if (entry.isList()) throw new ScriptException("global " + id
					+ " is a list, so it can't be set to a single value");
			// Coerced to the type fixed at creation; the coerced value is what gets returned.
			entry.value = Ops.assign(value, entry.type, "global " + id);
		}
		touch(entry);
		return entry.value;
	}

	/** A global_variables power's declaration: create the scalar if new, verify the type if not. */
	void declare(final String key, final VarType type, final Object initial, final String owner) {
		final String id = normalize(key);
		Entry entry = entries.get(id);
		if (entry == null) {
			entry = new Entry(id, type, null, initial);
			entry.owner = owner;
			entries.put(id, entry);
			touch(entry);
		} else if (entry.isList() || entry.type != type) {
			throw new ScriptException("global " + id + " already exists as " + describeType(entry)
					+ ", but a global_variables power declares it as " + type.keyword());
		}
	}

	public boolean delete(final String key, final class_1297 writer) {
		final String id = normalize(key);
		final Entry entry = entries.get(id);
		if (entry == null) return false;
		// A locked global can only be deleted by a holder of its owner, or with a null writer.
		checkWritable(entry, writer);
		remove(entry);
		return true;
	}

	/**
	 * The list object for script use: created on first mention when the script
	 * gives an element type, otherwise an existing list.
	 */
	ListData list(final String key, final VarType elementType, final class_1297 writer) {
		final String id = normalize(key);
		Entry entry = entries.get(id);
		// Only a call naming an element type may create the list; for lists, Entry.type is the
		// element type and value stays null.
		if (entry == null) {
			if (elementType == null) throw new ScriptException("there's no global list " + id
					+ "; create it with Global.list(\"" + id + "\", \"int\") (or another element type)");
			entry = new Entry(id, elementType,
					new ListData(id, elementType, LIST_MAX_SIZE, false, List.of()), null);
			entries.put(id, entry);
			touch(entry);
		}
		if (!entry.isList()) throw new ScriptException("global " + id
				+ " is a single " + entry.type.keyword() + ", not a list");
		// A different element type for an existing list fails instead of converting.
		if (elementType != null && entry.type != elementType) throw new ScriptException("global list " + id
				+ " holds " + entry.type.keyword() + ", not " + elementType.keyword());
		return entry.list;
	}

	/** The store's half of dirty tracking: a changed list is a written list. */
	void listChanged(final ListData list) {
		final Entry entry = entries.get(list.name());
		// The identity check keeps a ListData left over from a deleted global from touching a new
		// global of the same name.
		if (entry != null && entry.list == list) touch(entry);
	}

	/** Locked globals reject writes from outside their owner. */
	void checkListWritable(final ListData list, final class_1297 writer) {
		final Entry entry = entries.get(list.name());
		// An absent entry imposes no lock.
		if (entry != null) checkWritable(entry, writer);
	}

	// --------------------------------------------------- bind / lock / cleanup

	/** Follow an entity's lifetime; the global dies with its last binder. */
	void bind(final String key, final class_1297 entity, final class_1297 writer) {
		final Entry entry = existing(key);
		checkWritable(entry, writer);
		// Binding the same entity twice changes nothing. Binding doesn't update lastWritten, so a
		// bound global can still be pruned.
		if (entry.bound.add(entity.method_5667())) {
			byEntity.computeIfAbsent(entity.method_5667(), id -> new LinkedHashSet<>()).add(entry.key);
			method_80();
		}
	}

	/** Lock to who may write: a namespace ("mypack") or one power ("mypack:bond"). */
	public void lock(final String key, final String owner, final class_1297 writer) {
		final Entry entry = existing(key);
		// Runs before the new owner is set, so only an entity that may already write the global
		// can relock it.
		checkWritable(entry, writer);
		final String cleaned = owner.trim();
		// A bare namespace is validated by parsing it with a placeholder path: "mypack" is checked
		// as "mypack:x".
		if (cleaned.isEmpty() || class_2960.method_12829(
				cleaned.indexOf(':') >= 0 ? cleaned : cleaned + ":x") == null)
			throw new ScriptException("'" + owner + "' isn't a namespace (mypack)"
					+ " or a power id (mypack:bond)");
		// An entity may only lock to what it holds.
		if (writer != null && !holds(writer, cleaned))
			throw new ScriptException("can't lock global " + entry.key + " to " + cleaned
					+ ": this entity holds no power "
					+ (cleaned.indexOf(':') >= 0 ? cleaned : "in " + cleaned));
		// With a null writer any well-formed owner is accepted.
		entry.owner = cleaned;
		method_80();
	}

	public void unlock(final String key, final class_1297 writer) {
		final Entry entry = existing(key);
		checkWritable(entry, writer);
		entry.owner = null;
		method_80();
	}

	/** An entity left the world; globals whose last binder it was go with it. */
	public void entityGone(final UUID id) {
		final Set<String> keys = byEntity.remove(id);
		if (keys == null) return;
		for (final String key : keys) {
			final Entry entry = entries.get(key);
			// Only globals left with no binder are removed; the rest just lose this entity.
			if (entry != null && entry.bound.remove(id) && entry.bound.isEmpty()) remove(entry);
		}
		method_80();
	}

	/** Drops globals (optionally under a key prefix) untouched for at least olderThan ticks. */
	public int prune(final String prefix, final long olderThan) {
		final long now = gameTime();
		// A plain string prefix after adding the namespace: "bond" matches
		// "too-many-attributes:bond" and "too-many-attributes:bonded".
		final String normalizedPrefix = prefix == null ? null
				: prefix.indexOf(':') < 0 ? "too-many-attributes:" + prefix : prefix;
		// Removal waits until after the loop, since removing from the TreeMap while iterating its
		// values would throw ConcurrentModificationException.
		final List<Entry> doomed = new ArrayList<>();
		for (final Entry entry : entries.values()) {
			if (normalizedPrefix != null && !entry.key.startsWith(normalizedPrefix)) continue;
			// Example: now 1200, written 1000: olderThan 200 removes it, olderThan 201 keeps it.
			if (now - entry.lastWritten >= olderThan) doomed.add(entry);
		}
		doomed.forEach(this::remove);
		return doomed.size();
	}

	public long gameTime() {
		return server == null ? 0 : server.method_30002().method_8510();
	}

	// ---------------------------------------------------------------- helpers

	private Entry existing(final String key) {
		final String id = normalize(key);
		final Entry entry = entries.get(id);
		if (entry == null) throw new ScriptException("there's no global " + id
				+ "; check with Global.has first");
		return entry;
	}

	private void checkWritable(final Entry entry, final class_1297 writer) {
		// A null writer is never blocked, and a global without an owner accepts any writer.
		if (entry.owner != null && writer != null && !holds(writer, entry.owner))
			throw new ScriptException("global " + entry.key + " is locked to " + entry.owner
					+ "; only an entity with "
					+ (entry.owner.indexOf(':') >= 0 ? "the power " + entry.owner
							: "a power in " + entry.owner) + " can change it");
	}

	/** Whether the entity holds the power (a bare namespace: any power in it). */
	private static boolean holds(final class_1297 entity, final String owner) {
		// An owner with a colon must equal a power id; without one, any power in that namespace
		// counts. An entity without the power component holds nothing.
		final boolean powerId = owner.indexOf(':') >= 0;
		return PowerHolderComponent.KEY.maybeGet(entity)
				.map(component -> {
					for (final Power power : component.getPowers()) {
						final class_2960 id = power.getType().getIdentifier();
						if (powerId ? id.toString().equals(owner)
								: id.method_12836().equals(owner)) return true;
					}
					return false;
				}).orElse(false);
	}

	private void touch(final Entry entry) {
		entry.lastWritten = gameTime();
		method_80();
	}

	private void remove(final Entry entry) {
		entries.remove(entry.key);
		// Keeps byEntity in step, dropping an entity's set once empty, so entityGone finds no
		// stale keys.
		for (final UUID id : entry.bound) {
			final Set<String> keys = byEntity.get(id);
			if (keys != null) {
				keys.remove(entry.key);
				if (keys.isEmpty()) byEntity.remove(id);
			}
		}
		method_80();
	}

	private static String describeType(final Entry entry) {
		return entry.isList() ? "a list of " + entry.type.keyword() : entry.type.keyword();
	}

	// -------------------------------------------------------------- persistence

	private static GlobalStore load(final class_2487 tag) {
		final GlobalStore store = new GlobalStore();
		final class_2487 saved = tag.method_10562("entries");
		for (final String key : saved.method_10541()) {
			final class_2487 data = saved.method_10562(key);
			final VarType type = VarType.byKeyword(data.method_10558("type"));
			// Entries with an unrecognised type keyword are left out of the loaded store.
			if (type == null) continue;
			final Entry entry;
			if (data.method_10577("list")) {
				final List<Object> values = new ArrayList<>();
				if (data.method_10580("values") instanceof class_2499 savedValues)
					for (final class_2520 element : savedValues) {
						final Object value = VariablesPower.fromTag(element, type);
						// Elements that don't convert are skipped, and list.load cuts the result
						// to LIST_MAX_SIZE.
						if (value != null) values.add(value);
					}
				final ListData list = new ListData(key, type, LIST_MAX_SIZE, false, List.of());
				list.load(values);
				entry = new Entry(key, type, list, null);
			} else {
				final Object value = VariablesPower.fromTag(data.method_10580("value"), type);
				// A missing or unconvertible scalar value falls back to the type's default.
				entry = new Entry(key, type, null, value == null ? type.defaultValue() : value);
			}
			entry.lastWritten = data.method_10537("written");
			// No saved owner means unlocked.
			entry.owner = data.method_10545("owner") ? data.method_10558("owner") : null;
			// byEntity isn't saved, so it is rebuilt here from each entry's bound UUIDs; strings
			// that don't parse as UUIDs are skipped.
			for (final class_2520 bound : data.method_10554("bound", 8)) {
				try {
					final UUID id = UUID.fromString(bound.method_10714());
					entry.bound.add(id);
					store.byEntity.computeIfAbsent(id, uuid -> new LinkedHashSet<>()).add(key);
				} catch (final IllegalArgumentException ignored) {}
			}
			store.entries.put(key, entry);
		}
		return store;
	}

	@Override
	public class_2487 method_75(final class_2487 tag) {
		final class_2487 saved = new class_2487();
		for (final Entry entry : entries.values()) {
			final class_2487 data = new class_2487();
			data.method_10582("type", entry.type.keyword());
			data.method_10556("list", entry.isList());
			if (entry.isList()) {
				final class_2499 values = new class_2499();
				for (final Object value : entry.list.values()) values.add(VariablesPower.toTag(entry.type, value));
				data.method_10566("values", values);
			} else {
				data.method_10566("value", VariablesPower.toTag(entry.type, entry.value));
			}
			data.method_10544("written", entry.lastWritten);
			// Written only when set; load reads its absence as null.
			if (entry.owner != null) data.method_10582("owner", entry.owner);
			final class_2499 bound = new class_2499();
			for (final UUID id : entry.bound) bound.add(class_2519.method_23256(id.toString()));
			data.method_10566("bound", bound);
			saved.method_10566(entry.key, data);
		}
		tag.method_10566("entries", saved);
		return tag;
	}
}
