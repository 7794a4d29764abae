// Stand-in for Apoli's RaycastAction (origins:raycast): casts a ray along the entity's look and acts on what it hits first.
package io.github.apace100.apoli.power.factory.action.entity;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_3966;

import org.apache.commons.lang3.tuple.Triple;

public class RaycastAction {
    /** A block hit: the block, the side the ray entered through, and the distance to it. */
    public record BlockHit(class_2338 pos, class_2350 side, double distance) {}

    public static ActionFactory<class_1297> getFactory() {
        // Declares eight fields; Apoli's raycast action reads more, such as shape_type and
        // fluid_handling, and this stub ignores those if a file gives them.
        return new ActionFactory<>(new class_2960("origins", "raycast"), new SerializableData()
            .add("distance", SerializableDataTypes.DOUBLE, 16.0D)
            .add("block", SerializableDataTypes.BOOLEAN, true)
            .add("entity", SerializableDataTypes.BOOLEAN, true)
            .add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
            .add("bientity_action", ApoliDataTypes.BIENTITY_ACTION, null)
            .add("block_action", ApoliDataTypes.BLOCK_ACTION, null)
            .add("hit_action", ApoliDataTypes.ENTITY_ACTION, null)
            .add("miss_action", ApoliDataTypes.ENTITY_ACTION, null),
            RaycastAction::action);
    }

    public static void action(SerializableData.Instance data, class_1297 entity) {
        class_243 origin = entity.method_33571();
        class_243 target = origin.method_1019(entity.method_5828(1.0F).method_1021(data.getDouble("distance")));
        BlockHit block = data.getBoolean("block") ? blockRaycast(entity.method_37908(), origin, target) : null;
        class_3966 hit = data.getBoolean("entity") ? performEntityRaycast(entity, origin, target, data.get("bientity_condition")) : null;
        if (hit != null && block != null && origin.method_1022(hit.getPos()) > block.distance()) hit = null;
        Consumer<class_1297> after = data.get(hit != null || block != null ? "hit_action" : "miss_action");
        if (hit != null && data.isPresent("bientity_action")) {
            data.<Consumer<class_3545<class_1297, class_1297>>>get("bientity_action").accept(new class_3545<>(entity, hit.method_17782()));
        } else if (hit == null && block != null && data.isPresent("block_action")) {
            data.<Consumer<Triple<class_1937, class_2338, class_2350>>>get("block_action")
                .accept(Triple.of(entity.method_37908(), block.pos(), block.side()));
        }
        if (after != null) after.accept(entity);
    }

    /** The nearest entity whose box the segment passes through, that the condition (if any) accepts. */
    public static class_3966 performEntityRaycast(class_1297 source, class_243 origin, class_243 target,
                                                  ConditionFactory<class_3545<class_1297, class_1297>>.Instance condition) {
        class_238 area = source.method_5829().method_18804(target.method_1020(origin)).method_1014(1.0D);
        class_3966 nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (class_1297 candidate : source.method_37908().method_8333(source, area,
                c -> !c.method_7325() && (condition == null || condition.test(new class_3545<>(source, c))))) {
            class_243 point = candidate.method_5829().method_992(origin, target).orElse(null);
            if (point != null && origin.method_1025(point) < nearestDistance) {
                nearest = new class_3966(candidate, point);
                nearestDistance = origin.method_1025(point);
            }
        }
        return nearest;
    }

    /** Walks the segment in small steps; the first block that is not air is hit. */
    public static BlockHit blockRaycast(class_1937 world, class_243 origin, class_243 target) {
        double length = origin.method_1022(target);
        class_2338 previous = class_2338.method_49638(origin);
        for (double travelled = 0; travelled <= length; travelled += 0.05D) {
            class_243 point = origin.method_1019(target.method_1020(origin).method_1021(travelled / Math.max(length, 1.0E-7D)));
            class_2338 pos = class_2338.method_49638(point);
            if (!world.method_8320(pos).method_26215()) return new BlockHit(pos, side(pos, previous), travelled);
            previous = pos;
        }
        return null;
    }

    private static class_2350 side(class_2338 pos, class_2338 from) {
        for (class_2350 direction : class_2350.values()) {
            if (pos.method_10263() + direction.method_10148() == from.method_10263()
                    && pos.method_10264() + direction.method_10164() == from.method_10264()
                    && pos.method_10260() + direction.method_10165() == from.method_10260()) {
                return direction;
            }
        }
        return null;
    }
}
