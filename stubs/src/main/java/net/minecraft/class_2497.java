// Stand-in for Minecraft's NbtInt (class_2497): a int tag (type 3).
package net.minecraft;

public final class class_2497 extends class_2514 {
    private final int value;

    private class_2497(int value) {
        this.value = value;
    }

    public static class_2497 method_23247(int value) {
        return new class_2497(value);
    }

    Number number() { return value; }

    public byte type() { return 3; }

    public String toString() { return value + ""; }
}
