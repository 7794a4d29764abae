// Stand-in for Minecraft's NbtCompound (class_2487): a compound tag (type 10), named values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class class_2487 implements class_2520 {
    /**
     * Keeps insertion order; Minecraft's compound holds its entries in a HashMap, so there the key
     * order, and with it the toString output, need not follow insertion.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public byte type() { return 10; }

    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(key, value);
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** Whether the key holds a tag of the type id (99 = any number). */
    public boolean method_10573(String key, int type) {
        class_2520 tag = entries.get(key);
        return tag != null && (tag.type() == type || type == 99 && tag instanceof class_2514);
    }

    public void method_10582(String key, String value) {
        entries.put(key, class_2519.method_23256(value));
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    public void method_10544(String key, long value) {
        entries.put(key, class_2503.method_23251(value));
    }

    public long method_10537(String key) {
        return entries.get(key) instanceof class_2514 n ? n.method_10699() : 0L;
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, class_2481.method_23234(value));
    }

    public boolean method_10577(String key) {
        return entries.get(key) instanceof class_2514 n && n.method_10698() != 0;
    }

    public void method_10570(String key, byte[] value) {
        entries.put(key, new class_2520.Bytes(value));
    }

    public byte[] method_10547(String key) {
        return entries.get(key) instanceof class_2520.Bytes b ? b.value() : new byte[0];
    }

    public void method_25927(String key, UUID value) {
        entries.put(key, class_2512.method_25929(value));
    }

    public UUID method_25926(String key) {
        return class_2512.method_25930(entries.get(key));
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** The list under the key if its elements have the type id (an empty list otherwise). */
    public class_2499 method_10554(String key, int type) {
        return entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.elementType() == type) ? l : new class_2499();
    }

    /** Merges the other compound into this one: nested compounds merge, other values are replaced by copies. */
    public class_2487 method_10543(class_2487 other) {
        other.entries.forEach((key, value) -> {
            if (value instanceof class_2487 c && entries.get(key) instanceof class_2487 own) own.method_10543(c);
            else entries.put(key, value.copy());
        });
        return this;
    }

    public class_2487 copy() {
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.copy()));
        return copy;
    }

    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    public int hashCode() {
        return entries.hashCode();
    }

    public String toString() {
        return entries.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : class_2519.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
