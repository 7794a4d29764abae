/*
 * Turns a zone description in data into a list of block positions around an anchor. positions
 * picks a shape builder, which fills integer scan bounds and returns an Inside test. positions
 * then scans every offset within those bounds and keeps the offsets the test accepts, or only a
 * shell of them when hollow is set. It sorts the kept offsets by squared distance from the origin
 * and maps each one through rotate onto the moved anchor. For the shell, the same Inside test is
 * called again with a positive shrink.
 */
package net.talsara.power;

import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.talsara.TooManyAttributes;

/** Block offsets of box, sphere and cylinder zones. */
public final class ZoneShape {
    /** Largest region scanned. */
    private static final long MAX_SCAN = 2_000_000L;

    public enum Shape {BOX, SPHERE, CYLINDER}

    private ZoneShape() {}

    /**
     * The defaults describe a box of radius 1 around the anchor. from and to only take effect when
     * both are set, and radius_x, radius_y and radius_z fall back to radius.
     */
    public static SerializableData data() {
        return new SerializableData()
                .add("shape", SHAPE, Shape.BOX)
                .add("from", SerializableDataTypes.VECTOR, null)
                .add("to", SerializableDataTypes.VECTOR, null)
                .add("radius", SerializableDataTypes.DOUBLE, 1.0D)
                .add("radius_x", SerializableDataTypes.DOUBLE, null)
                .add("radius_y", SerializableDataTypes.DOUBLE, null)
                .add("radius_z", SerializableDataTypes.DOUBLE, null)
                .add("height", SerializableDataTypes.INT, 1)
                .add("axis", AXIS, class_2350.class_2351.field_11052)
                .add("hollow", SerializableDataTypes.INT, 0)
                .add("x", SerializableDataTypes.INT, 0)
                .add("y", SerializableDataTypes.INT, 0)
                .add("z", SerializableDataTypes.INT, 0);
    }

    /**
     * World positions of the zone, moved by the {@code (x, y, z)} offset and rotated by the direction,
     * nearest to the centre first and at most {@code cap} of them.
     */
    public static List<class_2338> positions(SerializableData.Instance data, class_2338 anchor,
                                             class_2350 direction, int cap) {
        int[] min = new int[3];
        int[] max = new int[3];
        // Each builder writes the inclusive scan bounds into min and max before the scan below
        // reads them.
        Inside inside = switch (data.<Shape>get("shape")) {
            case BOX -> box(data, min, max);
            case SPHERE -> sphere(data, min, max);
            case CYLINDER -> cylinder(data, min, max);
        };

        // The cast makes the product a long, so large radii cannot overflow int. A box of radius
        // 63 spans 127 cells per axis, 2,048,383 in all, and is skipped; radius 50 gives 1,030,301
        // and is scanned.
        long scan = (long) (max[0] - min[0] + 1) * (max[1] - min[1] + 1) * (max[2] - min[2] + 1);
        if (scan > MAX_SCAN) {
            TooManyAttributes.LOGGER.warn("Skipped a zone of {} blocks, the most is {}", scan, MAX_SCAN);
            return List.of();
        }

        // A value of zero or less keeps the solid shape.
        int hollow = data.getInt("hollow");

        List<int[]> offsets = new ArrayList<>();
        for (int x = min[0]; x <= max[0]; x++) {
            for (int y = min[1]; y <= max[1]; y++) {
                for (int z = min[2]; z <= max[2]; z++) {
                    if (!inside.test(x, y, z, 0)) {
                        continue;
                    }
                    // Hollow keeps only the cells within that many blocks of the surface.
                    if (hollow > 0 && !onShell(inside, x, y, z, hollow - 1)) {
                        continue;
                    }
                    offsets.add(new int[]{x, y, z});
                }
            }
        }

        // Squares are taken as long. Offsets at equal distance keep the x, then y, then z scan
        // order, because List.sort is stable.
        offsets.sort(Comparator.comparingLong(o -> (long) o[0] * o[0] + (long) o[1] * o[1] + (long) o[2] * o[2]));

        // The (x, y, z) offset is rotated by the same direction as the cells, so the zone keeps
        // its place relative to a turned anchor.
        class_2338 centre = anchor.method_10081(rotate(data.getInt("x"), data.getInt("y"), data.getInt("z"), direction));
        // A negative cap gives an empty list and a capacity of 0, since ArrayList rejects a
        // negative capacity.
        List<class_2338> positions = new ArrayList<>(Math.min(offsets.size(), Math.max(0, cap)));
        for (int i = 0; i < offsets.size() && i < cap; i++) {
            int[] o = offsets.get(i);
            positions.add(centre.method_10081(rotate(o[0], o[1], o[2], direction)));
        }
        return positions;
    }

    /**
     * With depth 0, a cell is on the shell when any face neighbour lies outside the shape. With
     * depth 1, the neighbour is tested against the shape shrunk by one, which gives a shell two
     * blocks thick, and so on.
     */
    private static boolean onShell(Inside inside, int x, int y, int z, int depth) {
        for (int[] step : NEIGHBOURS) {
            if (!inside.test(x + step[0], y + step[1], z + step[2], depth)) {
                return true;
            }
        }
        return false;
    }

    private static final int[][] NEIGHBOURS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    /**
     * shrink pulls every face of the shape inward by that many blocks; a shrink of 0 tests the
     * shape itself.
     */
    private interface Inside {
        boolean test(int x, int y, int z, int shrink);
    }

    private static Inside box(SerializableData.Instance data, int[] min, int[] max) {
        class_243 from = data.get("from");
        class_243 to = data.get("to");
        // Both corners are needed; with only one of them set, the box falls back to the radius
        // form.
        if (from != null && to != null) {
            int[] fromBlock = {class_3532.method_15357(from.field_1352), class_3532.method_15357(from.field_1351), class_3532.method_15357(from.field_1350)};
            int[] toBlock = {class_3532.method_15357(to.field_1352), class_3532.method_15357(to.field_1351), class_3532.method_15357(to.field_1350)};
            for (int axis = 0; axis < 3; axis++) {
                // Sorting each axis lets from and to be given in either order, and both corner
                // blocks are included.
                min[axis] = Math.min(fromBlock[axis], toBlock[axis]);
                max[axis] = Math.max(fromBlock[axis], toBlock[axis]);
            }
        } else {
            double[] r = radii(data);
            for (int axis = 0; axis < 3; axis++) {
                // The radius box is centred on the origin. Radius 2 gives -2..2, five blocks per
                // axis, and radius 2.9 is floored to the same bounds.
                max[axis] = class_3532.method_15357(r[axis]);
                min[axis] = -max[axis];
            }
        }
        return (x, y, z, shrink) -> x >= min[0] + shrink && x <= max[0] - shrink
                && y >= min[1] + shrink && y <= max[1] - shrink
                && z >= min[2] + shrink && z <= max[2] - shrink;
    }

    private static Inside sphere(SerializableData.Instance data, int[] min, int[] max) {
        double[] r = radii(data);
        for (int axis = 0; axis < 3; axis++) {
            // Half a block extra so the outermost cells are scanned.
            max[axis] = class_3532.method_15357(r[axis] + 0.5D);
            min[axis] = -max[axis];
        }
        return (x, y, z, shrink) -> {
            // Each semi-axis is the radius plus half a block, minus shrink. Radius 1 gives 1.5, so
            // (1, 1, 0) scores 0.89 and is inside, while the corner (1, 1, 1) scores 1.33 and is
            // outside, leaving 19 of the 27 cells.
            double rx = r[0] + 0.5D - shrink;
            double ry = r[1] + 0.5D - shrink;
            double rz = r[2] + 0.5D - shrink;
            // When shrink reaches past the centre the shrunk shape is empty, so onShell accepts
            // every cell and a hollow larger than the radius keeps the whole sphere.
            if (rx <= 0.0D || ry <= 0.0D || rz <= 0.0D) {
                return false;
            }
            double nx = x * x / (rx * rx);
            double ny = y * y / (ry * ry);
            double nz = z * z / (rz * rz);
            return nx + ny + nz <= 1.0D;
        };
    }

    private static Inside cylinder(SerializableData.Instance data, int[] min, int[] max) {
        // The axis ordinal picks which of x, y and z runs along the height, from 0 to height - 1.
        // The cylinder therefore extends only in the positive direction from the origin. The other
        // two coordinates, taken cyclically after the axis, form the circle.
        int axis = ((class_2350.class_2351) data.get("axis")).ordinal();
        // Heights below 1 are raised to 1, which gives a single-layer disc.
        int height = Math.max(1, data.getInt("height"));
        // Only radius is read here; radius_x, radius_y and radius_z have no effect on cylinders.
        double radius = data.getDouble("radius");
        int reach = class_3532.method_15357(radius + 0.5D);
        for (int i = 0; i < 3; i++) {
            min[i] = i == axis ? 0 : -reach;
            max[i] = i == axis ? height - 1 : reach;
        }
        return (x, y, z, shrink) -> {
            int[] p = {x, y, z};
            int along = p[axis];
            // shrink trims both end caps as well as the round side.
            if (along < shrink || along > height - 1 - shrink) {
                return false;
            }
            double r = radius + 0.5D - shrink;
            if (r <= 0.0D) {
                return false;
            }
            int q = p[(axis + 1) % 3];
            int s = p[(axis + 2) % 3];
            // With radius 2 the limit is 2.5 squared, 6.25. So (2, 1) at 5 is inside and (2, 2) at
            // 8 is outside, giving 21 cells per layer.
            return q * q + s * s <= r * r;
        };
    }

    private static double[] radii(SerializableData.Instance data) {
        // Each per-axis value overrides radius only on its own axis. Radius 3 with radius_y 1
        // gives a flat shape, 3 each way horizontally and 1 vertically.
        double radius = data.getDouble("radius");
        return new double[]{
                data.isPresent("radius_x") ? data.getDouble("radius_x") : radius,
                data.isPresent("radius_y") ? data.getDouble("radius_y") : radius,
                data.isPresent("radius_z") ? data.getDouble("radius_z") : radius
        };
    }

    private static class_2338 rotate(int x, int y, int z, class_2350 direction) {
        // A null or vertical direction leaves the offsets unrotated.
        if (direction == null || direction.method_10164() != 0) {
            return new class_2338(x, y, z);
        }
        // Only the horizontal components of the direction are read, and y is never changed. A
        // method_10148 of 0 with a method_10165 of 1 leaves (x, z) as it is. A method_10165 of -1
        // gives (-x, -z), and a method_10148 of 1 with a method_10165 of 0 maps (x, z) to (z, -x).
        int dx = direction.method_10148();
        int dz = direction.method_10165();
        return new class_2338(dz * x + dx * z, y, -dx * x + dz * z);
    }

    /**
     * These data types are used by data() for the shape and axis fields. They are initialised when
     * the class loads, before any call to data().
     */
    private static final SerializableDataType<Shape> SHAPE = SerializableDataType.enumValue(Shape.class);
    private static final SerializableDataType<class_2350.class_2351> AXIS =
            SerializableDataType.enumValue(class_2350.class_2351.class);
}
