// Stand-in for Minecraft's NbtHelper (class_2512): UUIDs to and from int array tags.
package net.minecraft;

import java.util.UUID;

public final class class_2512 {

    public static class_2520.Ints method_25929(UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        return new class_2520.Ints(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID method_25930(class_2520 tag) {
        if (!(tag instanceof class_2520.Ints ints) || ints.value().length != 4) {
            throw new IllegalArgumentException("Expected a UUID as an int array of 4, got " + tag);
        }
        int[] v = ints.value();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
}
