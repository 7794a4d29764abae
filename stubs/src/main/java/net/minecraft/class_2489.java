// Stand-in for Minecraft's NbtDouble (class_2489): a double tag (type 6).
package net.minecraft;

public final class class_2489 extends class_2514 {
    private final double value;

    private class_2489(double value) {
        this.value = value;
    }

    public static class_2489 method_23241(double value) {
        return new class_2489(value);
    }

    Number number() { return value; }

    public byte type() { return 6; }

    public String toString() { return value + "d"; }
}
