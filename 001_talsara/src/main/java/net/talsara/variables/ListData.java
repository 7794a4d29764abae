package net.talsara.variables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One list's contents, shared between its owner and the script fields that
 * bind to it. Holds the size cap and the nesting rules: a list changed while
 * something is looping over it throws instead of silently invalidating the
 * cursor.
 */
public final class ListData {

	private final String name;
	private final VarType elementType;
	private final int maxSize;
	private final boolean dropOldest;
	private final boolean readOnly;
	private final List<Object> values = new ArrayList<>();

	/**
	 * Nesting counters: every beginLoop needs a matching endLoop with the same flag, or writes
	 * stay blocked. reading counts only read-only loops.
	 */
	private int iterating;
	private int reading;
	private boolean dirty;

	ListData(final String name, final VarType elementType, final int maxSize,
			 final boolean dropOldest, final List<Object> initial) {
		this(name, elementType, maxSize, dropOldest, initial, false);
	}

	private ListData(final String name, final VarType elementType, final int maxSize,
					 final boolean dropOldest, final List<Object> initial, final boolean readOnly) {
		this.name = name;
		this.elementType = elementType;
		this.maxSize = maxSize;
		this.dropOldest = dropOldest;
		this.readOnly = readOnly;
		values.addAll(initial);
	}

	/** A computed list (too-many-attributes:power_list etc.): every write fails at runtime. */
	static ListData readOnly(final String name, final VarType elementType, final List<Object> values) {
		// The cap is at least 1 even when the computed list is empty.
		return new ListData(name, elementType, Math.max(1, values.size()), false, values, true);
	}

	public String name() {
		return name;
	}

	public VarType elementType() {
		return elementType;
	}

	public int size() {
		return values.size();
	}

	// -------------------------------------------------------------------
	// Element access — interpreter-facing
	// -------------------------------------------------------------------

	Object get(final int index) {
		checkIndex(index, values.size());
		return values.get(index);
	}

	Object set(final int index, final Object value) {
		checkWritable();
		// Replacing an element is allowed inside a plain loop, since the size doesn't change, but
		// not inside a read-only loop.
		checkNotReading();
		checkIndex(index, values.size());
		final Object converted = convert(value);
		final Object old = values.set(index, converted);
		// Dirty only when the value actually changes.
		dirty |= !old.equals(converted);
		return old;
	}

	void add(final Object value) {
		checkNotIterating("add to");
		// Converting before makeRoom means a value that fails conversion doesn't cost the oldest
		// element.
		final Object converted = convert(value);
		makeRoom();
		values.add(converted);
		dirty = true;
	}

	void add(int index, final Object value) {
		checkNotIterating("add to");
		// index may equal size, which appends.
		checkIndex(index, values.size() + 1);
		final Object converted = convert(value);
		// Dropping the oldest shifts every index down, so shift where they point.
		if (makeRoom()) index = Math.max(0, index - 1);
		// Example: [a,b,c] full at 3, add(2, x) drops a and inserts at 1, giving [b,x,c]; index 0
		// stays 0.
		values.add(index, converted);
		dirty = true;
	}

	Object removeAt(final int index) {
		checkNotIterating("remove from");
		checkIndex(index, values.size());
		// checkIndex has already thrown on a bad index, so a failed removal never marks dirty.
		dirty = true;
		return values.remove(index);
	}

	/** Removes the first element matching, returning whether anything went. */
	boolean removeValue(final Object value) {
		checkNotIterating("remove from");
		final int index = indexOf(value);
		if (index < 0) return false;
		values.remove(index);
		dirty = true;
		return true;
	}

	void clear() {
		checkNotIterating("clear");
		// Clearing an empty list doesn't mark it dirty.
		dirty |= !values.isEmpty();
		values.clear();
	}

	int indexOf(final Object value) {
		for (int i = 0; i < values.size(); i++) if (matches(values.get(i), value)) return i;
		return -1;
	}

	boolean contains(final Object value) {
		return indexOf(value) >= 0;
	}

	// -------------------------------------------------------------------
	// Loop bookkeeping
	// -------------------------------------------------------------------

	void beginLoop(final boolean readOnly) {
		iterating++;
		if (readOnly) reading++;
	}

	void endLoop(final boolean readOnly) {
		iterating--;
		if (readOnly) reading--;
	}

	/** Whether anything changed since the last call, resetting the flag. */
	boolean takeDirty() {
		final boolean wasDirty = dirty;
		dirty = false;
		return wasDirty;
	}

	// -------------------------------------------------------------------
	// Sync — server-facing
	// -------------------------------------------------------------------

	List<Object> values() {
		// A read-only view, not a copy, so it reflects later changes.
		return Collections.unmodifiableList(values);
	}

	void load(final List<Object> loaded) {
		values.clear();
		// Truncates to maxSize and skips conversion, loop checks and dirty marking.
		values.addAll(loaded.subList(0, Math.min(loaded.size(), maxSize)));
	}

	/** False when there was room already, true when the oldest had to go. */
	private boolean makeRoom() {
		// With dropOldest a full list loses index 0; otherwise adding to a full list throws.
		if (values.size() < maxSize) return false;
		if (dropOldest) {
			values.remove(0);
			return true;
		}
		throw new ScriptException(name + " is full (max_size " + maxSize
				+ "); set \"when_full\": \"drop_oldest\" to drop the oldest element instead");
	}

	private Object convert(final Object value) {
		return Ops.assign(value, elementType, "an element of " + name);
	}

	/** Equality that treats a type mismatch as unequal instead of failing. */
	private static boolean matches(final Object element, final Object value) {
		try {
			return Ops.equal(element, value);
		} catch (final ScriptException mismatched) {
			return false;
		}
	}

	private static void checkIndex(final int index, final int length) {
		// The message mirrors Java's own IndexOutOfBoundsException text.
		if (index < 0 || index >= length)
			throw new ScriptException("IndexOutOfBoundsException: Index " + index
					+ " out of bounds for length " + length);
	}

	private void checkWritable() {
		if (readOnly)
			throw new ScriptException(name + " is read-only: it's computed fresh"
					+ " each time it's read (too-many-attributes:power_list)");
	}

	private void checkNotIterating(final String what) {
		// Also enforces read-only, so every structural write on a computed list fails here first.
		checkWritable();
		if (iterating > 0)
			throw new ScriptException("ConcurrentModificationException: can't " + what + " "
					+ name + " while a loop is going through it");
	}

	private void checkNotReading() {
		if (reading > 0)
			throw new ScriptException("can't change " + name + " while for_each_read is going"
					+ " through it; use too-many-attributes:for_each to change elements");
	}
}
