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
 * Entity-independent variables, saved with the overworld's data. Every script on the server can
 * read or write a global, subject to the global's lock.
 *
 * <p>A global is either a single value or a list ({@code Global.list(name, type)}).
 *
 * <p>Reads are always open; writes to a locked global are checked. A lock names a namespace
 * (writable by any entity holding a power there) or a power id (only holders of that exact
 * power). Writes record the game time, which {@link #prune} uses to remove globals that
 * haven't been written for a while.
 */
public final class GlobalStore extends class_18 {
  /**
   * The name the store is loaded and saved under; renaming it leaves globals saved under the old
   * name unread.
   */
  private static final String DATA_NAME = "origins-powerful-powers_global";
  /**
   * Size cap handed to every global list, both newly created ones and ones rebuilt on load.
   */
  private static final int LIST_MAX_SIZE = 1024;

  /** One named global. List globals keep their elements in a {@link ListData}; single values in {@code value}. */
  public static final class Entry {
    final String key;
    final VarType type;
    final ListData list;
    Object value;
    long lastWritten;
    /** Lock namespace ("mypack") or power id ("mypack:bond"); null while unlocked. */
    String owner;
    /** Entities whose removal unlinks this global; it is deleted once none remain. */
    final Set<UUID> bound = new LinkedHashSet<>();

    Entry(String key, VarType type, ListData list, Object value) {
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

    /** A short human render of the value, for commands and messages. */
    public String describe() {
      if (list != null) return list.values().toString();
      return type == VarType.STRING ? "\"" + value + "\"" : String.valueOf(value);
    }

    /** The scalar value (null for a list). */
    public Object value() {
      return value;
    }
  }

  /**
   * A TreeMap, so entries(), prune and saving all walk globals in key order.
   */
  private final Map<String, Entry> entries = new TreeMap<>();
  /** Reverse index: entity uuid to the keys it is bound to. Derived, not saved. */
  private final Map<UUID, Set<String>> byEntity = new HashMap<>();

  /** The server the store was last read through; supplies the game time. */
  private MinecraftServer server;

  private GlobalStore() {}

  public static GlobalStore get(MinecraftServer server) {
    GlobalStore store = server.method_30002().method_17983()
        .method_17924(GlobalStore::load, GlobalStore::new, DATA_NAME);
    // Reassigned on every lookup, including right after load, so gameTime reads the current server
    // rather than returning 0.
    store.server = server;
    return store;
  }

  /** The store for an entity's server; throws when there is none - globals are server-only. */
  static GlobalStore of(class_1297 entity) {
    MinecraftServer server = entity.method_5682();
    if (server == null || entity.method_37908().method_8608()) {
      throw new ScriptException("global values only exist on the server, so they can't be"
          + " read here (for example in a hud_render condition)");
    }
    return get(server);
  }

  /** Canonical key for a user-written name: bare names live in the mod's namespace. */
  public static String normalize(String key) {
    String trimmed = key.trim();
    // A name without ':' gets the mod's namespace: "bond" becomes "origins-powerful-powers:bond",
    // while "mypack:bond/alice" keeps its own.
    String full = trimmed.indexOf(':') < 0 ? "origins-powerful-powers:" + trimmed : trimmed;
    class_2960 id = class_2960.method_12829(full);
    // A blank name would turn into the bare namespace prefix, so emptiness is rejected on its own
    // rather than left to the parse.
    if (id == null || trimmed.isEmpty()) {
      throw new ScriptException(
          "'" + key + "' isn't a valid global key; use lowercase letters, digits and _ - . /"
              + " like mypack:bond/alice");
    }
    // The parsed id's string is the key used by every map and lookup, so every public entry point
    // passes names through here.
    return id.toString();
  }

  /**
   * Evaluates a literal creation value ({@code "hp"}, {@code 10}, {@code 1.0d}) by reusing the
   * expression parser, so the literal grammar stays in one place (the parser).
   */
  public static Object literal(String source) {
    return Parser.valueExpression(source, false)
        .eval(new Context.Initializers(Map.of()));
  }

  // ------------------------------------------------------------------ direct reads for commands

  /** A list view for the in-game commands, or null when no such list exists. */
  public ListData listForCommand(String key) {
    // Also null for a single-value global, whose list field is null.
    Entry entry = entries.get(normalize(key));
    return entry == null ? null : entry.list;
  }

  /** All globals. */
  public Collection<Entry> entries() {
    // The map's live view in key order, not a copy.
    return entries.values();
  }

  /** A global by name, for inspection commands; null when it doesn't exist. */
  public Entry entry(String key) {
    return entries.get(normalize(key));
  }

  // ------------------------------------------------------------------ reads

  /** True when the global exists. */
  boolean has(String key) {
    return entries.containsKey(normalize(key));
  }

  /** Reads a single value; throws when missing, or when the global is a list. */
  Object get(String key) {
    Entry entry = existing(key);
    if (entry.isList()) {
      throw new ScriptException(
          "global " + entry.key + " is a list; use Global.list(\"" + entry.key + "\").get(i)"
              + " and the other list methods");
    }
    return entry.value;
  }

  /** The type of a single global; null when it is missing or a list. */
  VarType typeOf(String key) {
    Entry entry = entries.get(normalize(key));
    return entry == null || entry.isList() ? null : entry.type;
  }

  // ------------------------------------------------------------------ single-value writes

  /** Creates or writes a single value; a new global takes the type of the value. */
  public Object set(String key, Object value, class_1297 writer) {
    String id = normalize(key);
    Entry entry = entries.get(id);
    // Creating a global skips the lock check: a new global has no owner yet.
    if (entry == null) {
      entry = new Entry(id, VarType.of(value), null, value);
      entries.put(id, entry);
    } else {
      checkWritable(entry, writer);
      if (entry.isList()) {
        throw new ScriptException("global " + id + " is a list, so it can't be set to a"
            + " single value");
      }
      // The value goes through Ops.assign against the stored type, so a global keeps the type it
      // was created with.
      entry.value = Ops.assign(value, entry.type, "global " + id);
    }
    // Both paths stamp the write time that prune later compares against.
    touch(entry);
    return entry.value;
  }

  /**
   * Declares a single global for a global_variables power field: takes the given value when
   * absent, but never overwrites an existing one with the same name and type. A type mismatch
   * means the name already holds something else, so it fails instead.
   */
  void declare(String key, VarType type, Object initial, String owner) {
    String id = normalize(key);
    Entry entry = entries.get(id);
    // Only a new global takes the owner and a write stamp. An existing matching one keeps its
    // value, lock and last-written tick, so declaring it again doesn't shield it from prune.
    if (entry == null) {
      entry = new Entry(id, type, null, initial);
      entry.owner = owner;
      entries.put(id, entry);
      touch(entry);
    } else if (entry.isList() || entry.type != type) {
      // A list with the same element type also fails here, since a declared field is always a
      // single value.
      throw new ScriptException("global " + id + " already exists as " + describeType(entry)
          + ", but a global_variables power declares it as " + type.keyword());
    }
    // Existing and matching: keep the stored value.
  }

  /** Deletes a global; false when it didn't exist. Throws when a lock refuses the writer. */
  public boolean delete(String key, class_1297 writer) {
    String id = normalize(key);
    Entry entry = entries.get(id);
    // A missing global returns false before any lock check.
    if (entry == null) return false;
    checkWritable(entry, writer);
    remove(entry);
    return true;
  }

  // ------------------------------------------------------------------ lists

  /**
   * The list for a key, creating it when {@code elementType} is non-null. Type-checks an
   * existing list against the requested type.
   */
  ListData list(String key, VarType elementType, class_1297 writer) {
    String id = normalize(key);
    Entry entry = entries.get(id);
    if (entry == null) {
      // A null element type means lookup only, never creation.
      if (elementType == null) {
        throw new ScriptException("there's no global list " + id + "; create it with"
            + " Global.list(\"" + id + "\", \"int\") (or another element type)");
      }
      // A fresh list starts empty and unlocked, is created without a lock check, and gets its
      // write stamp right away.
      entry = new Entry(id, elementType,
          new ListData(id, elementType, LIST_MAX_SIZE, false, List.of()), null);
      entries.put(id, entry);
      touch(entry);
    }
    if (!entry.isList()) {
      throw new ScriptException("global " + id + " is a single " + entry.type.keyword()
          + ", not a list");
    }
    // Element types must match exactly; asking for a different type never converts the list.
    if (elementType != null && entry.type != elementType) {
      throw new ScriptException("global list " + id + " holds " + entry.type.keyword()
          + ", not " + elementType.keyword());
    }
    return entry.list;
  }

  /** Bumps the last-written tick of the global holding this list. */
  void listChanged(ListData list) {
    Entry entry = entries.get(list.name());
    // The identity check ignores a stale ListData whose global was deleted and recreated under the
    // same name, so it can't refresh the new global.
    if (entry != null && entry.list == list) touch(entry);
  }

  /** Enforces the lock before a list mutates, so a rejected write changes nothing. */
  void checkListWritable(ListData list, class_1297 writer) {
    Entry entry = entries.get(list.name());
    // A list whose global has since been deleted passes unchecked.
    if (entry != null) checkWritable(entry, writer);
  }

  // ------------------------------------------------------------------ bindings and locks

  /** Links the global to {@code entity}: it is deleted when that entity is gone. */
  void bind(String key, class_1297 entity, class_1297 writer) {
    Entry entry = existing(key);
    checkWritable(entry, writer);
    // Binding the same entity twice is a no-op; the reverse index and method_80 are only touched
    // for a new binding.
    if (entry.bound.add(entity.method_5667())) {
      byEntity.computeIfAbsent(entity.method_5667(), id -> new LinkedHashSet<>()).add(entry.key);
      method_80();
    }
  }

  /** Locks a global to a namespace (any entity holding a power there) or to a power id. */
  public void lock(String key, String owner, class_1297 writer) {
    Entry entry = existing(key);
    checkWritable(entry, writer);
    String cleaned = owner.trim();
    // A bare namespace is validated by borrowing a path: "mypack" is checked as "mypack:x". A
    // token containing ':' must parse as a full id.
    if (cleaned.isEmpty()
        || class_2960.method_12829(cleaned.indexOf(':') >= 0 ? cleaned : cleaned + ":x") == null) {
      throw new ScriptException("'" + owner + "' isn't a namespace (mypack) or a power id"
          + " (mypack:bond)");
    }
    // A writer may only lock the global to an owner it matches itself.
    if (writer != null && !holds(writer, cleaned)) {
      throw new ScriptException("can't lock global " + entry.key + " to " + cleaned + ": this"
          + " entity holds no power " + (cleaned.indexOf(':') >= 0 ? cleaned : "in " + cleaned));
    }
    // Locking doesn't stamp the write time, so it doesn't delay pruning.
    entry.owner = cleaned;
    method_80();
  }

  /** Removes the lock, so anything may write the global again. */
  public void unlock(String key, class_1297 writer) {
    // The current lock is enforced first, so only a matching writer, or no writer at all, can
    // unlock.
    Entry entry = existing(key);
    checkWritable(entry, writer);
    entry.owner = null;
    method_80();
  }

  /** Unlinks a gone entity, deleting every global left with no bindings. */
  public void entityGone(UUID uuid) {
    // The uuid's key set leaves the index before the loop, so remove() below never edits the set
    // being walked.
    Set<String> keys = byEntity.remove(uuid);
    if (keys == null) return;
    for (String key : keys) {
      Entry entry = entries.get(key);
      // Only the last remaining binding triggers deletion; a global still bound to another entity
      // survives.
      if (entry != null && entry.bound.remove(uuid) && entry.bound.isEmpty()) {
        remove(entry);
      }
    }
    // Runs even when nothing was deleted.
    method_80();
  }

  // ------------------------------------------------------------------ pruning

  /**
   * Deletes globals not written for at least {@code olderThan} ticks, optionally only those
   * whose key starts with {@code prefix} (a prefix without ':' is taken in the mod's namespace).
   * Returns the number of deleted globals.
   */
  public int prune(String prefix, long olderThan) {
    long now = gameTime();
    // The prefix is matched as plain text, not parsed: "bond" becomes
    // "origins-powerful-powers:bond" and matches both "origins-powerful-powers:bonded" and
    // "origins-powerful-powers:bond/alice".
    String normalizedPrefix =
        prefix == null ? null : prefix.indexOf(':') < 0 ? "origins-powerful-powers:" + prefix : prefix;
    // Deletions are collected first because removing from the TreeMap while iterating its values
    // would throw ConcurrentModificationException.
    List<Entry> doomed = new ArrayList<>();
    for (Entry entry : entries.values()) {
      if (normalizedPrefix != null && !entry.key.startsWith(normalizedPrefix)) continue;
      // Example: now 12000, written 10000, olderThan 2400 gives 2000 < 2400, so the global is
      // kept. With olderThan 0 every matching global goes. Locks and bindings are not consulted.
      if (now - entry.lastWritten < olderThan) continue;
      doomed.add(entry);
    }
    doomed.forEach(this::remove);
    return doomed.size();
  }

  /** The overworld game time, or 0 before a server is known. */
  public long gameTime() {
    return server == null ? 0L : server.method_30002().method_8510();
  }

  // ------------------------------------------------------------------ internals

  private Entry existing(String key) {
    String id = normalize(key);
    Entry entry = entries.get(id);
    if (entry == null) {
      throw new ScriptException("there's no global " + id + "; check with Global.has first");
    }
    return entry;
  }

  /**
   * Unlocked globals, and writes with no acting entity, always pass.
   */
  private void checkWritable(Entry entry, class_1297 writer) {
    // A null writer (no acting entity) is not checked.
    if (entry.owner != null && writer != null && !holds(writer, entry.owner)) {
      throw new ScriptException("global " + entry.key + " is locked to " + entry.owner
          + "; only an entity with "
          + (entry.owner.indexOf(':') >= 0 ? "the power " + entry.owner
              : "a power in " + entry.owner) + " can change it");
    }
  }

  /** True when the entity holds a power matching the lock token. */
  private static boolean holds(class_1297 entity, String owner) {
    // A ':' in the token means an exact power id; otherwise any power whose namespace equals the
    // token counts.
    boolean powerId = owner.indexOf(':') >= 0;
    // An entity without the power holder component never matches.
    return PowerHolderComponent.KEY
        .maybeGet(entity)
        .map(holder -> {
          for (Power power : holder.getPowers()) {
            class_2960 id = power.getType().getIdentifier();
            if (powerId ? id.toString().equals(owner) : id.method_12836().equals(owner)) {
              return true;
            }
          }
          return false;
        })
        .orElse(false);
  }

  private void touch(Entry entry) {
    entry.lastWritten = gameTime();
    method_80();
  }

  private void remove(Entry entry) {
    // Keeps byEntity in step, dropping uuids left with no keys so the index doesn't keep empty
    // sets.
    entries.remove(entry.key);
    for (UUID uuid : entry.bound) {
      Set<String> keys = byEntity.get(uuid);
      if (keys != null) {
        keys.remove(entry.key);
        if (keys.isEmpty()) byEntity.remove(uuid);
      }
    }
    method_80();
  }

  private static String describeType(Entry entry) {
    return entry.isList() ? "a list of " + entry.type.keyword() : entry.type.keyword();
  }

  private static GlobalStore load(class_2487 tag) {
    GlobalStore store = new GlobalStore();
    class_2487 saved = tag.method_10562("entries");
    for (String key : saved.method_10541()) {
      class_2487 data = saved.method_10562(key);
      // An unknown type keyword drops the whole global on load.
      VarType type = VarType.byKeyword(data.method_10558("type"));
      if (type == null) continue;
      Entry entry;
      if (data.method_10577("list")) {
        List<Object> values = new ArrayList<>();
        if (data.method_10580("values") instanceof class_2499 savedValues) {
          for (class_2520 element : savedValues) {
            // Elements that fail to convert are dropped, so a loaded list can be shorter than the
            // saved one.
            Object value = VariablesPower.fromTag(element, type);
            if (value != null) values.add(value);
          }
        }
        // Built empty, then filled through load.
        ListData list = new ListData(key, type, LIST_MAX_SIZE, false, List.of());
        list.load(values);
        entry = new Entry(key, type, list, null);
      } else {
        Object value = VariablesPower.fromTag(data.method_10580("value"), type);
        // A missing or unreadable scalar falls back to the type's default value.
        entry = new Entry(key, type, null, value == null ? type.defaultValue() : value);
      }
      entry.lastWritten = data.method_10537("written");
      // An absent "owner" means unlocked; saving writes it only when a lock is set.
      entry.owner = data.method_10545("owner") ? data.method_10558("owner") : null;
      for (class_2520 bound : data.method_10554("bound", 8)) {
        try {
          // Unparsable uuid strings are skipped. Each valid one also rebuilds the reverse index,
          // which is never saved.
          UUID uuid = UUID.fromString(bound.method_10714());
          entry.bound.add(uuid);
          store.byEntity.computeIfAbsent(uuid, u -> new LinkedHashSet<>()).add(key);
        } catch (IllegalArgumentException ignored) {
        }
      }
      store.entries.put(key, entry);
    }
    return store;
  }

  @Override
  public class_2487 method_75(class_2487 tag) {
    class_2487 saved = new class_2487();
    for (Entry entry : entries.values()) {
      class_2487 data = new class_2487();
      data.method_10582("type", entry.type.keyword());
      data.method_10556("list", entry.isList());
      if (entry.isList()) {
        class_2499 values = new class_2499();
        for (Object value : entry.list.values()) {
          values.add(VariablesPower.toTag(entry.type, value));
        }
        data.method_10566("values", values);
      } else {
        data.method_10566("value", VariablesPower.toTag(entry.type, entry.value));
      }
      data.method_10544("written", entry.lastWritten);
      if (entry.owner != null) data.method_10582("owner", entry.owner);
      class_2499 bound = new class_2499();
      for (UUID uuid : entry.bound) {
        bound.add(class_2519.method_23256(uuid.toString()));
      }
      data.method_10566("bound", bound);
      saved.method_10566(entry.key, data);
    }
    tag.method_10566("entries", saved);
    return tag;
  }

}
