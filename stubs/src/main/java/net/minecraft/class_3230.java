// Stand-in for Minecraft's ChunkTicketType (class_3230): a named kind of chunk ticket.
package net.minecraft;

import java.util.Comparator;

/**
 * Holds a ticket type's name and argument comparator; only the name is read.
 */
public final class class_3230<T> {
    private final String name;
    private final Comparator<T> argumentComparator;

    private class_3230(String name, Comparator<T> argumentComparator) {
        this.name = name;
        this.argumentComparator = argumentComparator;
    }
    public static <T> class_3230<T> method_14291(String name, Comparator<T> argumentComparator) {
        return new class_3230<>(name, argumentComparator);
    }
    @Override public String toString() { return name; }
}
