// Stand-in for Minecraft's BlockBox (class_3341): an inclusive box of block coordinates.
package net.minecraft;

/**
 * Built from two corners in any order; each size counts both ends, so equal corners give 1.
 */
public class class_3341 {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    private class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public static class_3341 method_34390(class_2338 a, class_2338 b) {
        return new class_3341(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
                Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    public int method_35415() { return minX; }

    public int method_35416() { return minY; }

    public int method_35417() { return minZ; }

    public int method_35418() { return maxX; }

    public int method_35419() { return maxY; }

    public int method_35420() { return maxZ; }

    public int method_35414() { return maxX - minX + 1; }

    public int method_14660() { return maxY - minY + 1; }

    public int method_14663() { return maxZ - minZ + 1; }
}
