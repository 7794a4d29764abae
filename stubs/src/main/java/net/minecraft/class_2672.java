// Stand-in for Minecraft's ChunkDataS2CPacket (class_2672): a whole chunk sent to a player (its blocks are
// read from the world, so only its coordinates are kept).
package net.minecraft;

public class class_2672 implements class_2596<class_2602> {
    private final int x;
    private final int z;

    public class_2672(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int method_11523() {
        return x;
    }

    public int method_11524() {
        return z;
    }
}
