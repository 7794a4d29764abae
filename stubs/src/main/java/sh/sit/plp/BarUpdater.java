// Stand-in for Player Locator Plus's locator bar sender.
package sh.sit.plp;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import sh.sit.plp.network.PlayerLocationsS2CPayload;
import sh.sit.plp.network.RelativePlayerLocation;

public final class BarUpdater {
    public static final BarUpdater INSTANCE = new BarUpdater();

    private BarUpdater() {}

    /** Sends the viewer every other player in its world, replacing whatever its bar showed. */
    public void fullResend(class_3222 viewer) {
        class_243 from = viewer.method_19538();
        List<RelativePlayerLocation> updates = new ArrayList<>();
        for (class_3222 other : viewer.method_5682().method_3760().method_14571()) {
            if (other == viewer || other.method_37908() != viewer.method_37908()) {
                continue;
            }
            class_243 to = other.method_19538();
            double dx = to.field_1352 - from.field_1352;
            double dz = to.field_1350 - from.field_1350;
            updates.add(new RelativePlayerLocation(other.method_5667(),
                    (float) Math.toDegrees(Math.atan2(dz, dx)), (float) Math.sqrt(dx * dx + dz * dz)));
        }
        class_2540 buf = PacketByteBufs.create();
        new PlayerLocationsS2CPayload(updates, new ArrayList<>(), true).write(buf);
        ServerPlayNetworking.send(viewer, PlayerLocationsS2CPayload.Companion.getID(), buf);
    }
}
