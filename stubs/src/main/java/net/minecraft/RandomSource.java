// Stand-in for Minecraft's random source (the type world and mob getRandom return).
package net.minecraft;

public class RandomSource extends java.util.Random {
    public int method_43048(int bound) { return nextInt(bound); }
    public long method_43055() { return nextLong(); }
}
