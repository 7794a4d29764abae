// Stand-in for Apoli's RaycastCondition (origins:raycast): true when a ray along the entity's look hits a block or entity.
package io.github.apace100.apoli.power.factory.condition.entity;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.entity.RaycastAction;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_3966;

public class RaycastCondition {
    public static ConditionFactory<class_1297> getFactory() {
        return new ConditionFactory<>(new class_2960("origins", "raycast"), new SerializableData()
            .add("distance", SerializableDataTypes.DOUBLE, 16.0D)
            .add("block", SerializableDataTypes.BOOLEAN, true)
            .add("entity", SerializableDataTypes.BOOLEAN, true)
            .add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null),
            RaycastCondition::condition);
    }

    public static boolean condition(SerializableData.Instance data, class_1297 entity) {
        class_243 origin = entity.method_33571();
        class_243 target = origin.method_1019(entity.method_5828(1.0F).method_1021(data.getDouble("distance")));
        // Uses the stub's air-stepping block test; Apoli's condition runs the world's raycast with
        // its shape and fluid settings instead.
        RaycastAction.BlockHit block = data.getBoolean("block") ? RaycastAction.blockRaycast(entity.method_37908(), origin, target) : null;
        class_3966 hit = data.getBoolean("entity") ? performEntityRaycast(entity, origin, target, data.get("bientity_condition")) : null;
        return block != null || hit != null;
    }

    /** The nearest entity on the segment that the condition (if any) accepts. */
    public static class_3966 performEntityRaycast(class_1297 source, class_243 origin, class_243 target,
                                                  ConditionFactory<class_3545<class_1297, class_1297>>.Instance condition) {
        return RaycastAction.performEntityRaycast(source, origin, target, condition);
    }
}
