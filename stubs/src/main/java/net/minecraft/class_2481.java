// Stand-in for Minecraft's NbtByte (class_2481): a byte tag (type 1).
package net.minecraft;

public final class class_2481 extends class_2514 {
    private final byte value;

    private class_2481(byte value) {
        this.value = value;
    }

    public static class_2481 method_23234(boolean value) {
        // Makes a new tag on each call, where Minecraft hands out shared cached instances.
        return new class_2481((byte) (value ? 1 : 0));
    }

    static class_2481 of(byte value) {
        return new class_2481(value);
    }

    Number number() { return value; }

    public byte type() { return 1; }

    public String toString() { return value + "b"; }
}
