package net.talsara.variables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The storage behind an origins-powerful-powers:power_list: a bounded,
 * Java-List-like collection of one element type. Pure storage; the mutation
 * rules, bounds errors and iteration-safety live here so they're checkable
 * without the game registries — ListPower adds entity access and persistence
 * on top.
 */
public final class ListData {

    private final String name;
    private final VarType elementType;
    private final int maxSize;
    private final boolean dropOldest;
    private final boolean readOnly;
    /**
     * Elements added through set and add are converted to elementType first. Those given to the
     * constructor or to load are stored as they are.
     */
    private final List<Object> values = new ArrayList<>();

    /** nested loops currently walking the list (for_each, for_each_read); any of them freezes structure */
    private int iterating;

    /** the subset of iterating that promised not to write elements back (for_each_read): element writes are refused */
    private int reading;

    /** a change happened since last sync */
    private boolean dirty;

    ListData(String name, VarType elementType, int maxSize, boolean dropOldest, List<Object> initial) {
        this(name, elementType, maxSize, dropOldest, initial, false);
    }

    private ListData(String name, VarType elementType, int maxSize, boolean dropOldest,
            List<Object> initial, boolean readOnly) {
        this.name = name;
        this.elementType = elementType;
        this.maxSize = maxSize;
        this.dropOldest = dropOldest;
        this.readOnly = readOnly;
        this.values.addAll(initial);
    }

    /** a view computed fresh for one reading: every mutation is an error */
    static ListData readOnly(String name, VarType elementType, List<Object> values) {
        // The bound is at least 1, so an empty view still has a positive max size. Its mutations
        // are refused by readOnly anyway.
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

    Object get(int index) {
        checkIndex(index, values.size());
        return values.get(index);
    }

    /** the replaced value */
    Object set(int index, Object value) {
        checkWritable();
        // Element writes are allowed during for_each but not during for_each_read. Structural
        // changes are refused during both.
        checkNotReading();
        checkIndex(index, values.size());
        Object converted = convert(value);
        Object old = values.set(index, converted);
        // Writing an equal value leaves the list clean, so no sync follows.
        dirty |= !old.equals(converted);
        return old;
    }

    void add(Object value) {
        checkNotIterating("add to");
        // Conversion runs before makeRoom, so a value that fails to convert never drops the oldest
        // element.
        Object converted = convert(value);
        makeRoom();
        values.add(converted);
        dirty = true;
    }

    /** index = size appends; earlier elements shift up */
    void add(int index, Object value) {
        checkNotIterating("add to");
        // The length passed is size + 1, so index == size is accepted and appends.
        checkIndex(index, values.size() + 1);
        Object converted = convert(value);
        if (makeRoom()) {
            // With max_size 3 and [a, b, c], add(2, x) first drops a, giving [b, c], then inserts
            // at index 1, giving [b, x, c]. Index 0 stays 0.
            index = Math.max(0, index - 1); // dropping the oldest shifted everything left
        }
        values.add(index, converted);
        dirty = true;
    }

    /** the removed value */
    Object removeAt(int index) {
        checkNotIterating("remove from");
        checkIndex(index, values.size());
        // This runs after checkIndex, so a bad index leaves dirty unchanged.
        dirty = true;
        return values.remove(index);
    }

    /** by value: the first match goes */
    boolean removeValue(Object value) {
        checkNotIterating("remove from");
        int index = indexOf(value);
        if (index < 0) {
            return false;
        }
        values.remove(index);
        dirty = true;
        return true;
    }

    void clear() {
        checkNotIterating("clear");
        // Clearing an already empty list does not count as a change.
        dirty |= !values.isEmpty();
        values.clear();
    }

    int indexOf(Object value) {
        for (int i = 0; i < values.size(); i++) {
            // matches treats type mismatches as no match, so searching with a value of another
            // type returns -1 rather than failing.
            if (matches(values.get(i), value)) {
                return i;
            }
        }
        return -1;
    }

    boolean contains(Object value) {
        return indexOf(value) >= 0;
    }

    /** called around a loop's body; any loop freezes the structure, only read-only loops also freeze element writes */
    void beginLoop(boolean readOnly) {
        iterating++;
        if (readOnly) {
            reading++;
        }
    }

    void endLoop(boolean readOnly) {
        // Each endLoop must pair with a beginLoop that used the same flag, or the counters stay
        // raised and the list stays frozen.
        iterating--;
        if (readOnly) {
            reading--;
        }
    }

    /** true when something changed since the last call; clears the flag */
    boolean takeDirty() {
        boolean was = dirty;
        dirty = false;
        return was;
    }

    /** the elements in order (for sync) */
    List<Object> values() {
        // This is a live view: later changes show through it, but callers cannot modify the list
        // with it.
        return Collections.unmodifiableList(values);
    }

    /** replaces the elements with stored ones, cut to max_size */
    void load(List<Object> stored) {
        values.clear();
        // The stored values are not converted and the list is not marked dirty. Elements past
        // maxSize are dropped from the end.
        values.addAll(stored.subList(0, Math.min(stored.size(), maxSize)));
    }

    /**
     * Room for one more element, dropping the oldest when full if the power asked
     * for that. False when nothing was dropped.
     */
    private boolean makeRoom() {
        if (values.size() < maxSize) {
            return false;
        }
        if (!dropOldest) {
            throw new ScriptException(name + " is full (max_size " + maxSize
                    + "); set \"when_full\": \"drop_oldest\" to drop the oldest element instead");
        }
        values.remove(0);
        return true;
    }

    private Object convert(Object value) {
        return Ops.assign(value, elementType, "an element of " + name);
    }

    private static boolean matches(Object element, Object value) {
        try {
            return Ops.equal(element, value);
        } catch (ScriptException e) {
            return false; // comparing a double list against a String just doesn't match
        }
    }

    /** exactly List.get's bounds message */
    private static void checkIndex(int index, int length) {
        if (index < 0 || index >= length) {
            throw new ScriptException("IndexOutOfBoundsException: Index " + index
                    + " out of bounds for length " + length);
        }
    }

    private void checkWritable() {
        if (readOnly) {
            throw new ScriptException(name + " is read-only: it's computed fresh each time it's read"
                    + " (origins-powerful-powers:power_list)");
        }
    }

    private void checkNotIterating(String action) {
        // A read-only list reports that error before any loop error.
        checkWritable();
        if (iterating > 0) {
            throw new ScriptException("ConcurrentModificationException: can't " + action + " " + name
                    + " while a loop is going through it");
        }
    }

    /** for_each_read promised not to write elements back */
    private void checkNotReading() {
        if (reading > 0) {
            throw new ScriptException("can't change " + name + " while for_each_read is going through it;"
                    + " use origins-powerful-powers:for_each to change elements");
        }
    }
}
