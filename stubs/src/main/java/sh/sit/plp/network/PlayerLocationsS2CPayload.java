// Stand-in for Player Locator Plus's locations packet: entry updates, removals, and a full-reset flag.
package sh.sit.plp.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class PlayerLocationsS2CPayload {
    public static final Companion Companion = new Companion();

    private final List<RelativePlayerLocation> updates;
    private final List<UUID> removals;
    private final boolean fullReset;

    public PlayerLocationsS2CPayload(List<RelativePlayerLocation> updates, List<UUID> removals, boolean fullReset) {
        this.updates = updates;
        this.removals = removals;
        this.fullReset = fullReset;
    }

    public void write(class_2540 buf) {
        buf.method_10804(updates.size());
        updates.forEach(update -> update.write(buf));
        buf.method_10804(removals.size());
        removals.forEach(buf::method_10797);
        buf.writeBoolean(fullReset);
    }

    public static final class Companion {
        private static final class_2960 ID = new class_2960("player-locator-plus", "player_locations");

        private Companion() {}

        public class_2960 getID() {
            return ID;
        }
    }
}
