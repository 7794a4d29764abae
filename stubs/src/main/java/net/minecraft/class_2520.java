// Stand-in for Minecraft's NbtElement (class_2520): one value in a tree of saved data.
package net.minecraft;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public interface class_2520 {
    /** Tag type id: 1 byte, 3 int, 4 long, 5 float, 6 double, 7 byte array, 8 string, 9 list, 10 compound, 11 int array. */
    byte type();

    class_2520 copy();

    /** The value as text: a string tag's own string, any other tag in its SNBT form. */
    default String method_10714() {
        return toString();
    }

    /** An int array tag (type 11), as UUIDs are saved. */
    record Ints(int[] value) implements class_2520 {
        public byte type() { return 11; }
        public class_2520 copy() { return new Ints(value.clone()); }
        public boolean equals(Object o) { return o instanceof Ints i && Arrays.equals(value, i.value); }
        public int hashCode() { return Arrays.hashCode(value); }
        public String toString() {
            return Arrays.stream(value).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]"));
        }
    }

    /** A byte array tag (type 7). */
    record Bytes(byte[] value) implements class_2520 {
        public byte type() { return 7; }
        public class_2520 copy() { return new Bytes(value.clone()); }
        public boolean equals(Object o) { return o instanceof Bytes b && Arrays.equals(value, b.value); }
        public int hashCode() { return Arrays.hashCode(value); }
        public String toString() {
            return IntStream.range(0, value.length).mapToObj(i -> value[i] + "b").collect(Collectors.joining(",", "[B;", "]"));
        }
    }
}
