// Stand-in for Minecraft's ChunkPos (class_1923): a chunk's x and z.
package net.minecraft;

public class class_1923 {
    public final int field_9181; // x
    public final int field_9180; // z

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public boolean equals(Object o) {
        return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180;
    }

    public int hashCode() {
        return 31 * field_9181 + field_9180;
    }

    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
}
