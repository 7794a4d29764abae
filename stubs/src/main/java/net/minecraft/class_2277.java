// Stand-in for Minecraft's Vec3ArgumentType (class_2277): x y z, each absolute, relative to the source (~)
// or local to its facing (^ ^ ^); whole absolute x and z are block centres.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2277 implements ArgumentType<class_2277.Coordinates> {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(BuiltInExceptions.message("Incomplete (expected 3 coordinates)"));
    private static final SimpleCommandExceptionType MIXED = new SimpleCommandExceptionType(BuiltInExceptions.message(
            "Cannot mix world & local coordinates (everything must either use ^ or not)"));

    /** Three parsed coordinates, resolved against a source when the command runs. */
    public record Coordinates(boolean local, boolean[] relative, double[] values) {
        public class_243 resolve(class_2168 source) {
            // Local offsets start from the source's position here; vanilla starts them from the
            // source's anchor, so from the eyes after anchored eyes.
            class_243 origin = source.getPosition();
            if (!local) {
                return new class_243(relative[0] ? origin.field_1352 + values[0] : values[0],
                        relative[1] ? origin.field_1351 + values[1] : values[1],
                        relative[2] ? origin.field_1350 + values[2] : values[2]);
            }
            // Exact double trigonometry is used here, where vanilla uses float math with a sine
            // lookup table, so the last digits can differ.
            double yaw = Math.toRadians(source.getRotation().y);
            double pitch = Math.toRadians(source.getRotation().x);
            double[] forward = {-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
            double up = pitch - Math.PI / 2;
            double[] upward = {-Math.sin(yaw) * Math.cos(up), -Math.sin(up), Math.cos(yaw) * Math.cos(up)};
            double[] left = {upward[1] * forward[2] - upward[2] * forward[1], upward[2] * forward[0] - upward[0] * forward[2],
                    upward[0] * forward[1] - upward[1] * forward[0]};
            double[] at = new double[3];
            for (int i = 0; i < 3; i++) {
                at[i] = left[i] * values[0] + upward[i] * values[1] + forward[i] * values[2];
            }
            return new class_243(origin.field_1352 + at[0], origin.field_1351 + at[1], origin.field_1350 + at[2]);
        }
    }

    public static class_2277 method_9737() {
        return new class_2277();
    }

    public static class_243 method_9736(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return read(reader, false);
    }

    /** Block positions take whole absolute numbers; positions take decimals and centre whole x and z. */
    static Coordinates read(StringReader reader, boolean blockPos) throws CommandSyntaxException {
        int start = reader.getCursor();
        boolean[] relative = new boolean[3];
        double[] values = new double[3];
        boolean local = reader.canRead() && reader.peek() == '^';
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            char c = reader.canRead() ? reader.peek() : ' ';
            if ((c == '^') != local) {
                reader.setCursor(start);
                throw MIXED.createWithContext(reader);
            }
            relative[i] = c == '~' || c == '^';
            if (relative[i]) {
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ') {
                    values[i] = reader.readDouble();
                }
            } else if (blockPos) {
                values[i] = reader.readInt();
            } else {
                int at = reader.getCursor();
                values[i] = reader.readDouble();
                if (i != 1 && !reader.getString().substring(at, reader.getCursor()).contains(".")) {
                    values[i] += 0.5;
                }
            }
        }
        return new Coordinates(local, relative, values);
    }
}
