// Stand-in for Minecraft's ChunkSectionPos (class_4076): the 16x16x16 section a block is in.
package net.minecraft;

public record class_4076(int x, int y, int z) {
    public static class_4076 method_18682(class_2338 pos) {
        return new class_4076(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
    }
}
