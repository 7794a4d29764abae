// Stand-in for Fabric API's PlayerLookup: the players whose clients are sent an entity's updates.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {

    /** Empty for an entity outside a server world or not tracked there. */
    public static Collection<class_3222> tracking(class_1297 entity) {
        List<class_3222> players = new ArrayList<>();
        if (entity.method_37908() instanceof class_3218 world) {
            var tracker = world.method_14178().field_17254.field_18242.get(entity.method_5628());
            if (tracker != null) tracker.field_18250.forEach(listener -> players.add(listener.method_32311()));
        }
        return players;
    }
}
