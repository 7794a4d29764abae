// Stand-in for Minecraft's Direction (class_2350): the six block faces; class_2351 is an axis (x, y, z in order).
// toString gives the lower-case name used in data ("up", "south", "y").
package net.minecraft;

public enum class_2350 {
    DOWN("down", 0, -1, 0), field_11036("up", 0, 1, 0), NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1), WEST("west", -1, 0, 0), EAST("east", 1, 0, 0);

    private final String name;
    private final int dx, dy, dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int method_10148() { return dx; }

    public int method_10164() { return dy; }

    public int method_10165() { return dz; }

    public class_2350 method_10153() {
        return values()[ordinal() ^ 1];
    }

    public String toString() {
        return name;
    }

    public enum class_2351 {
        X, field_11052, Z;

        public String toString() {
            return "xyz".substring(ordinal(), ordinal() + 1);
        }
    }
}
