// Stand-in for Minecraft's SimpleRegistry (class_2370): a registry in plain maps. Raw ids count up from 0;
// method_45939 / method_40274 are the write checks once frozen (the mod's mixin hooks them).
package net.minecraft;

import com.mojang.serialization.Lifecycle;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> field_41126;
    private final Lifecycle lifecycle;
    private final ObjectList<class_6880.class_6883<T>> field_26682 = new ObjectArrayList<>();
    private final Object2IntMap<T> field_26683 = new Object2IntOpenHashMap<>();
    private final Map<class_2960, class_6880.class_6883<T>> field_11107 = new HashMap<>();
    private final Map<class_5321<T>, class_6880.class_6883<T>> field_25067 = new HashMap<>();
    private final Map<T, class_6880.class_6883<T>> field_36461 = new HashMap<>();
    private final Map<T, Lifecycle> field_26731 = new HashMap<>();
    private int field_11109;
    private List<class_6880.class_6883<T>> field_36634;
    private boolean frozen;

    public class_2370(class_5321<? extends class_2378<T>> key, Lifecycle lifecycle) {
        this.field_41126 = key;
        this.lifecycle = lifecycle;
        field_26683.defaultReturnValue(-1);
    }

    public class_5321<? extends class_2378<T>> key() {
        return field_41126;
    }

    /** Frozen once the mods have registered their content; later writes fail unless a mixin opens them. */
    public void freeze() {
        // Only sets the flag; Minecraft's freeze also checks for unregistered intrusive holders,
        // binds tags and returns the registry.
        frozen = true;
    }

    private void method_45939() {
        if (frozen) throw new IllegalStateException("Registry is already frozen");
    }

    private void method_40274(class_5321<T> key) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + key + ")");
    }

    public <V extends T> V register(class_5321<T> key, V value) {
        method_40274(key);
        Objects.requireNonNull(value);
        if (field_11107.containsKey(key.method_29177())) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        if (field_36461.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        method_45939();
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(key, value);
        int rawId = field_11109++;
        while (field_26682.size() <= rawId) field_26682.add(null);
        field_26682.set(rawId, entry);
        field_26683.put(value, rawId);
        field_11107.put(key.method_29177(), entry);
        field_25067.put(key, entry);
        field_36461.put(value, entry);
        field_26731.put(value, lifecycle);
        field_36634 = null;
        return value;
    }

    /** Gives each entry the raw id the map has for its id; entries the map lacks follow, in their old order. */
    public void remap(Object2IntMap<class_2960> rawIds) {
        List<class_6880.class_6883<T>> old = entries();
        field_26682.clear();
        field_26683.clear();
        for (class_6880.class_6883<T> entry : old) {
            if (rawIds.containsKey(entry.key().method_29177())) place(entry, rawIds.getInt(entry.key().method_29177()));
        }
        for (class_6880.class_6883<T> entry : old) {
            if (!rawIds.containsKey(entry.key().method_29177())) place(entry, field_26682.size());
        }
        field_11109 = field_26682.size();
        field_36634 = null;
    }

    private void place(class_6880.class_6883<T> entry, int rawId) {
        while (field_26682.size() <= rawId) field_26682.add(null);
        field_26682.set(rawId, entry);
        field_26683.put(entry.comp_349(), rawId);
    }

    /** The entries in raw id order. */
    private List<class_6880.class_6883<T>> entries() {
        if (field_36634 == null) field_36634 = field_26682.stream().filter(Objects::nonNull).toList();
        return field_36634;
    }

    public Iterator<T> iterator() {
        return entries().stream().map(class_6880.class_6883::comp_349).iterator();
    }

    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> entry = field_36461.get(value);
        return entry == null ? null : entry.key().method_29177();
    }

    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> entry = id == null ? null : field_11107.get(id);
        return entry == null ? null : entry.comp_349();
    }

    public boolean method_10250(class_2960 id) {
        return field_11107.containsKey(id);
    }

    public int method_10206(T value) {
        return field_26683.getInt(value);
    }

    public class_6880<T> method_47983(T value) {
        class_6880.class_6883<T> entry = field_36461.get(value);
        return entry != null ? entry : class_6880.of(value);
    }

    public Set<class_2960> ids() {
        // The live key set is returned and stays writable through it; Minecraft's getIds wraps it
        // as an unmodifiable set.
        return field_11107.keySet();
    }

    public String toString() {
        return "Registry[" + field_41126 + "]";
    }
}
