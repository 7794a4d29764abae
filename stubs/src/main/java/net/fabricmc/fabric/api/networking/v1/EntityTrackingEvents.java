// Stand-in for Fabric API's EntityTrackingEvents: fired by the chunk map's entity tracker when a player starts tracking an entity.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = new Event<>(ls -> (tracked, player) -> ls.forEach(l -> l.onStartTracking(tracked, player)));

    public interface StartTracking {
        void onStartTracking(class_1297 trackedEntity, class_3222 player);
    }
}
