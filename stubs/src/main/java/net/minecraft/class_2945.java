// Stand-in for Minecraft's DataTracker (class_2945): an entity's synced values by id, with dirty marks; class_7834 is one packed entry.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class class_2945 {
    public record class_7834<T>(int id, T value) { }

    private static final class Entry {
        final Object defaultValue;
        Object value;
        boolean dirty;
        Entry(Object value) { this.defaultValue = value; this.value = value; }
    }

    private final Map<Integer, Entry> entries = new TreeMap<>();

    public void track(int id, Object defaultValue) { entries.put(id, new Entry(defaultValue)); }
    public Object get(int id) { return entries.get(id).value; }
    public void set(int id, Object value) {
        Entry entry = entries.get(id);
        if (entry == null) {
            track(id, value);
            return;
        }
        if (!Objects.equals(entry.value, value)) {
            entry.value = value;
            entry.dirty = true;
        }
    }
    /** The entries changed since the last call, now marked clean; null when none changed. */
    public List<class_7834<?>> method_12781() {
        List<class_7834<?>> out = new ArrayList<>();
        entries.forEach((id, e) -> {
            if (e.dirty) {
                e.dirty = false;
                out.add(new class_7834<>(id, e.value));
            }
        });
        return out.isEmpty() ? null : out;
    }
    /** The entries that differ from their defaults; null when none do. */
    public List<class_7834<?>> method_46357() {
        List<class_7834<?>> out = new ArrayList<>();
        entries.forEach((id, e) -> {
            if (!Objects.equals(e.value, e.defaultValue)) out.add(new class_7834<>(id, e.value));
        });
        return out.isEmpty() ? null : out;
    }
}
