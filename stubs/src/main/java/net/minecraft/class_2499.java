// Stand-in for Minecraft's NbtList (class_2499): a list tag (type 9).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public byte type() { return 9; }

    /** The type id of the elements (0 while empty). */
    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).type();
    }

    public class_2520 get(int index) { return items.get(index); }

    public int size() { return items.size(); }

    public class_2520 set(int index, class_2520 element) { return items.set(index, element); }

    /**
     * This stub takes an element of any type, unlike Minecraft's NbtList, which throws when the
     * element's type differs from the list's.
     */
    public void add(int index, class_2520 element) { items.add(index, element); }

    public class_2520 remove(int index) { return items.remove(index); }

    public class_2520 copy() {
        class_2499 copy = new class_2499();
        items.forEach(item -> copy.add(item.copy()));
        return copy;
    }

    public String toString() {
        return items.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
