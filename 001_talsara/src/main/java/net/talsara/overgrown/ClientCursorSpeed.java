package net.talsara.overgrown;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.talsara.client.ClientTimedValue;

/**
 * Client helper: combines the local player's cursor speed from powers with the timed
 * per-axis multiplier received on {@link CursorSpeed#CHANNEL}.
 */
@Environment(EnvType.CLIENT)
public final class ClientCursorSpeed {

    private static ClientTimedValue timed;

    private ClientCursorSpeed() {}

    public static void register() {
        // Both axes start at 1.0; register must run before multipliers, which otherwise reads a
        // null timed.
        timed = new ClientTimedValue(CursorSpeed.CHANNEL, 1.0, 1.0);
    }

    /** The current per-axis cursor multipliers if this is the local player and they differ
     *  from 1, else {@code null}. */
    public static double[] multipliers(class_1297 entity) {
        // Only the local player is scaled; any other entity, remote players included, gets null.
        if (entity != class_310.method_1551().field_1724) return null;
        double[] base = CursorSpeed.fromPowers(entity);
        // The two sources multiply per axis: a power value of 2.0 with a timed value of 0.5 gives
        // 1.0.
        double x = base[0] * timed.get(0), y = base[1] * timed.get(1);
        // Null when both axes are exactly 1, so callers can skip scaling.
        return (x == 1 && y == 1) ? null : new double[]{x, y};
    }
}
