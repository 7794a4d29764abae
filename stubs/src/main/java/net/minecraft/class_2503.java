// Stand-in for Minecraft's NbtLong (class_2503): a long tag (type 4).
package net.minecraft;

public final class class_2503 extends class_2514 {
    private final long value;

    private class_2503(long value) {
        this.value = value;
    }

    public static class_2503 method_23251(long value) {
        return new class_2503(value);
    }

    Number number() { return value; }

    public byte type() { return 4; }

    public String toString() { return value + "L"; }
}
