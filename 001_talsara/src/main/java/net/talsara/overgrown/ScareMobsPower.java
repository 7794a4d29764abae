/*
 * Lets powered entities scare mobs: holders add themselves to a weak shared set while ticking on
 * the server, and a FleeGoal on a mob scans that set for the nearest holder that currently scares
 * it, then paths the mob away. Holders leave the set when the power is removed or lost, and each
 * scan also prunes holders that are removed or dead. scareSpeed folds the radius, the active state
 * and the bi-entity condition into one flee speed, where 0 means the holder is skipped. The goal's
 * start check picks both the path and the speed that its start step later uses.
 */
package net.talsara.overgrown;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.class_11;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_3545;
import net.minecraft.class_5532;
import net.talsara.TooManyAttributes;

/**
 * Makes mobs running a {@link FleeGoal} flee from the nearest entity holding this power when they are
 * within its radius and pass the optional bi-entity condition.
 */
public class ScareMobsPower extends Power {
    /** Holders of this power on the server, held weakly. */
    private static final Set<ScareMobsPower> HOLDERS = Collections.newSetFromMap(new WeakHashMap<>());

    private final Predicate<class_3545<class_1297, class_1297>> bientityCondition;
    private final double radius;
    private final double speed;

    ScareMobsPower(final PowerType<?> type, final class_1309 entity, final SerializableData.Instance data) {
        super(type, entity);
        this.bientityCondition = data.get("bientity_condition");
        this.radius = data.getDouble("radius");
        this.speed = data.getDouble("speed");
        this.setTicking();
    }

    @Override
    public void tick() {
        // A holder is not seen by any goal until its first server tick; adding it again is a no-op
        // for a set.
        if (!entity.method_37908().method_8608()) HOLDERS.add(this);
    }

    @Override
    public void onRemoved() {
        HOLDERS.remove(this);
    }

    @Override
    public void onLost() {
        HOLDERS.remove(this);
    }

    public static final class FleeGoal extends class_1352 {
        private final class_1314 mob;
        private class_1309 scary;
        private double fleeSpeed;
        private class_11 fleePath;

        public FleeGoal(final class_1314 mob) {
            this.mob = mob;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            // Fast exit so mobs do no work while nothing on the server holds the power.
            if (ScareMobsPower.HOLDERS.isEmpty()) return false;
            this.scary = this.findScary();
            if (this.scary == null) return false;
            final class_243 away = class_5532.method_31511(mob, 16, 7, this.scary.method_19538());
            // The point is rejected when it lies closer to the scary entity than the mob already
            // is, so the mob never flees toward it.
            if (away == null || this.scary.method_5649(away.field_1352, away.field_1351, away.field_1350) < this.scary.method_5858(mob)) return false;
            this.fleePath = this.mob.method_5942().method_6352(away.field_1352, away.field_1351, away.field_1350, 0);
            // A null path means the goal does not start.
            return this.fleePath != null;
        }

        @Override
        public boolean method_6266() {
            return this.scary != null && this.scary.method_5805() && !this.mob.method_5942().method_6357();
        }

        @Override
        public void method_6269() {
            // Relies on the start check having run first, since both the path and fleeSpeed are
            // set there.
            this.mob.method_5942().method_6334(this.fleePath, this.fleeSpeed);
        }

        @Override
        public void method_6270() {
            // Dropping the references lets the next start check pick a fresh holder and path.
            this.scary = null;
            this.fleePath = null;
        }

        private class_1309 findScary() {
            class_1309 best = null;
            double bestDistance = Double.MAX_VALUE;
            // Pruning the shared set here means a dead or removed holder is never chosen.
            ScareMobsPower.HOLDERS.removeIf(power -> power.entity.method_31481() || !power.entity.method_5805());
            for (final ScareMobsPower power : ScareMobsPower.HOLDERS) {
                final class_1309 holder = power.entity;
                // A mob never flees from itself, and holders in another world are ignored.
                if (holder == mob || holder.method_37908() != mob.method_37908()) continue;
                final double distance = holder.method_5858(mob); // squared
                // Squared distances keep the same order as real ones, so no square root is needed.
                if (distance >= bestDistance) continue;
                final double speed = power.scareSpeed(mob, distance);
                // Only a holder that scares this mob replaces the current best; e.g. holder A at
                // squared distance 9 with speed 1.2 is kept over a nearer holder B at 4 whose
                // condition fails.
                if (speed > 0) {
                    best = holder;
                    bestDistance = distance;
                    this.fleeSpeed = speed;
                }
            }
            return best;
        }
    }

    /** 0 = not scary for this mob right now. */
    private double scareSpeed(final class_1314 mob, final double distanceSqr) {
        // Compared squared: a radius of 6 gives 36, so a mob at squared distance 40 is not scared.
        if (distanceSqr > radius * radius || !this.isActive()) return 0;
        // The condition sees the holder first and the mob second.
        if (bientityCondition != null && !bientityCondition.test(new class_3545<>(entity, mob))) return 0;
        return speed;
    }

    public static void register() {
        // Defaults: no condition, radius 6, speed 1.
        final PowerFactory<ScareMobsPower> factory = new PowerFactory<>(TooManyAttributes.id("scare_mobs"),
                new SerializableData()
                        .add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
                        .add("radius", SerializableDataTypes.DOUBLE, 6.0)
                        .add("speed", SerializableDataTypes.DOUBLE, 1.0),
                data -> (type, entity) -> new ScareMobsPower(type, entity, data)).allowCondition();
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
    }
}
