// Stand-in for Player Locator Plus's locator bar entry: a player and where they are from the viewer.
package sh.sit.plp.network;

import java.util.UUID;

import net.minecraft.class_2540;

public final class RelativePlayerLocation {
    public static final Companion Companion = new Companion();

    private final UUID playerUuid;
    /** Horizontal direction from the viewer, in degrees. */
    private final float direction;
    private final float distance;

    public RelativePlayerLocation(UUID playerUuid, float direction, float distance) {
        this.playerUuid = playerUuid;
        this.direction = direction;
        this.distance = distance;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public void write(class_2540 buf) {
        buf.method_10797(playerUuid);
        buf.writeFloat(direction);
        buf.writeFloat(distance);
    }

    public static final class Companion {
        private static final class_2540.class_7461<RelativePlayerLocation> READER =
                buf -> new RelativePlayerLocation(buf.method_10790(), buf.readFloat(), buf.readFloat());

        private Companion() {}

        public class_2540.class_7461<RelativePlayerLocation> getREADER() {
            return READER;
        }
    }
}
