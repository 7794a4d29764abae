// Stand-in for Fabric API's EntitySleepEvents: fired by LivingEntity when it starts sleeping.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1309;
import net.minecraft.class_2338;

public final class EntitySleepEvents {
    public static final Event<StartSleeping> START_SLEEPING = new Event<>(ls -> (entity, pos) -> ls.forEach(l -> l.onStartSleeping(entity, pos)));

    public interface StartSleeping {
        void onStartSleeping(class_1309 entity, class_2338 sleepingPos);
    }
}
