// Stand-in for Fabric API's ServerLivingEntityEvents: fired by LivingEntity on death and MobEntity on conversion.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(ls -> (entity, source) -> ls.forEach(l -> l.afterDeath(entity, source)));
    public static final Event<MobConversion> MOB_CONVERSION = new Event<>(ls -> (previous, converted, keepEquipment) ->
            ls.forEach(l -> l.onConversion(previous, converted, keepEquipment)));

    public interface AfterDeath {
        void afterDeath(class_1309 entity, class_1282 damageSource);
    }

    public interface MobConversion {
        void onConversion(class_1308 previous, class_1308 converted, boolean keepEquipment);
    }
}
