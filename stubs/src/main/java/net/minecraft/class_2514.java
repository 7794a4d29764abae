// Stand-in for Minecraft's AbstractNbtNumber (class_2514): a numeric tag read at any width.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    abstract Number number();

    /**
     * Truncates float and double values (-1.5 to -1), where Minecraft's tags floor them (to -2).
     */
    public int method_10701() { return number().intValue(); }

    public long method_10699() { return number().longValue(); }

    public float method_10700() { return number().floatValue(); }

    public double method_10697() { return number().doubleValue(); }

    public byte method_10698() { return number().byteValue(); }

    public class_2520 copy() {
        return this;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && number().equals(((class_2514) o).number());
    }

    public int hashCode() {
        return number().hashCode();
    }
}
