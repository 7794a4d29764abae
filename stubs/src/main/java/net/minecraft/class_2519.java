// Stand-in for Minecraft's NbtString (class_2519): a string tag (type 8).
package net.minecraft;

public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    public byte type() { return 8; }

    public class_2520 copy() { return this; }

    public String method_10714() { return value; }

    public boolean equals(Object o) { return o instanceof class_2519 s && s.value.equals(value); }

    public int hashCode() { return value.hashCode(); }

    public String toString() { return quote(value); }

    /**
     * Always uses double quotes, where Minecraft uses single quotes when the first quote inside is
     * double.
     */
    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
