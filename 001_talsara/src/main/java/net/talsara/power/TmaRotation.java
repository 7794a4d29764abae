package net.talsara.power;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2709;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Server-side rotation control: turns an entity towards given angles, optionally step by step, and
 * computes the angles that point an entity at a position.
 */
public final class TmaRotation {

    /** Position flags sent with a player's rotation, so only the rotation changes. */
    private static final Set<class_2709> KEEP_POSITION = EnumSet.of(
            class_2709.field_12400, class_2709.field_12398, class_2709.field_12403);

    private TmaRotation() {}

    /**
     * Turns {@code entity} towards the given yaw and pitch. A {@code null} axis stays where it is.
     *
     * <p>With {@code maxStep}, each axis moves by at most that many degrees per call. Turns smaller
     * than {@code minStep} on every axis are skipped.
     */
    public static void turn(class_1297 entity, Float yaw, Float pitch, Float maxStep, float minStep) {
        // Client-side calls do nothing; the server drives the turn and, for players, sends it.
        if (entity.method_37908().method_8608()) return;

        // The yaw difference is wrapped so the turn takes the short way: going from 170 to -170,
        // the raw -340 becomes 20.
        float yawDelta = yaw == null ? 0f : class_3532.method_15393(yaw - entity.method_36454());
        // Pitch is clamped to [-90, 90] rather than wrapped.
        float pitchDelta = pitch == null
                ? 0f
                : class_3532.method_15363(pitch, -90f, 90f) - entity.method_36455();

        // minStep works as a dead zone: the turn is skipped only when both axes are under it.
        if (Math.abs(yawDelta) < minStep && Math.abs(pitchDelta) < minStep) return;
        // Needed when minStep is 0 or less, since the check above then never returns.
        if (yawDelta == 0f && pitchDelta == 0f) return;

        if (maxStep != null) {
            // A negative maxStep counts as 0, so neither axis moves.
            float limit = Math.max(0f, maxStep);
            yawDelta = class_3532.method_15363(yawDelta, -limit, limit);
            pitchDelta = class_3532.method_15363(pitchDelta, -limit, limit);
        }

        // Yaw is added unwrapped, so the result can leave [-180, 180). Pitch is clamped again
        // after the step.
        apply(entity, entity.method_36454() + yawDelta,
                class_3532.method_15363(entity.method_36455() + pitchDelta, -90f, 90f));
    }

    /**
     * Rotation that points {@code entity}'s eyes straight at {@code target}, as {@code {yaw, pitch}}
     * in degrees.
     */
    public static float[] anglesTo(class_1297 entity, class_243 target) {
        class_243 eyes = entity.method_33571();
        double dx = target.field_1352 - eyes.field_1352;
        double dy = target.field_1351 - eyes.field_1351;
        double dz = target.field_1350 - eyes.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        // Radians become degrees, and 90 is taken off so that yaw 0 faces +z. Example: a target
        // straight along +z (dx 0, dz 1) gives 90 degrees, so yaw 0.
        float yaw = class_3532.method_15393((float) (class_3532.method_15349(dz, dx) * 57.2957763671875) - 90f);
        // Negated because a negative pitch looks up: dy 1 over a horizontal distance of 1 gives
        // -45.
        float pitch = class_3532.method_15393((float) -(class_3532.method_15349(dy, horizontal) * 57.2957763671875));
        return new float[]{yaw, pitch};
    }

    /**
     * Players get the rotation sent to their client; other entities have it set directly.
     */
    private static void apply(class_1297 entity, float yaw, float pitch) {
        if (entity instanceof class_3222 player) {
            player.field_13987.method_14360(player.method_23317(), player.method_23318(), player.method_23321(),
                    yaw, pitch, KEEP_POSITION);
            player.method_5847(yaw);
        } else {
            entity.method_36456(yaw);
            entity.method_36457(pitch);
            // Living entities carry further yaw values, which are set to the same angle so they
            // match the new facing.
            if (entity instanceof class_1309 living) {
                living.method_5847(yaw);
                living.method_5636(yaw);
            }
        }
    }
}
