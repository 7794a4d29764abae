// Stand-in for Minecraft's MobEntity (class_1308): goal and target selectors, brain, navigation, look control, target.
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1308 extends class_1309 {
    /** The mob's path follower: walks straight toward the current path's end. */
    public static class Navigation {
        private final class_1308 mob;
        private class_11 path;
        private double speed;

        Navigation(class_1308 mob) { this.mob = mob; }
        /**
         * Builds a one-point straight path that is never null and ignores terrain, unlike
         * Minecraft's navigation, which searches blocks with a pathfinder and returns null when no
         * path is found.
         */
        public class_11 method_6352(double x, double y, double z, int distance) { return new class_11(new class_243(x, y, z), distance); }
        public boolean method_6334(class_11 path, double speed) {
            this.path = path;
            this.speed = speed;
            return path != null;
        }
        public boolean method_6337(double x, double y, double z, double speed) { return method_6334(method_6352(x, y, z, 1), speed); }
        public boolean method_6335(class_1297 entity, double speed) {
            return method_6334(method_6352(entity.method_23317(), entity.method_23318(), entity.method_23321(), 1), speed);
        }
        public class_11 getCurrentPath() { return path; }
        public void method_6340() { path = null; }
        public boolean method_6357() { return path == null; }
        void tick() {
            if (path == null) return;
            double dx = path.target().field_1352 - mob.method_23317(), dz = path.target().field_1350 - mob.method_23321();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist <= Math.max(0.5, path.reach())) {
                path = null;
                return;
            }
            // Sets the horizontal velocity and yaw itself, stepping at speed times movement speed
            // times 0.35, where Minecraft's navigation hands movement to the mob's move control.
            double step = Math.min(dist, speed * mob.method_26825(class_5134.MOVEMENT_SPEED) * 0.35);
            class_243 v = mob.method_18798();
            mob.method_18800(dx / dist * step, v.field_1351, dz / dist * step);
            mob.method_36456((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        }
    }

    /** Turns the mob's head toward a target entity. */
    public static class LookControl {
        private final class_1308 mob;
        private class_1297 target;
        private float maxYaw, maxPitch;

        LookControl(class_1308 mob) { this.mob = mob; }
        public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
            target = entity;
            maxYaw = maxYawChange;
            maxPitch = maxPitchChange;
        }
        void tick() {
            if (target == null) return;
            class_243 eyes = mob.method_33571(), to = target.method_33571();
            double dx = to.field_1352 - eyes.field_1352, dy = to.field_1351 - eyes.field_1351, dz = to.field_1350 - eyes.field_1350;
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            mob.method_5847(mob.method_5791() + step(yaw - mob.method_5791(), maxYaw));
            mob.method_36457(mob.method_36455() + step(pitch - mob.method_36455(), maxPitch));
            target = null;
        }
        private static float step(float delta, float max) {
            delta = ((delta % 360) + 540) % 360 - 180;
            return Math.max(-max, Math.min(max, delta));
        }
    }

    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    private final Navigation navigation = new Navigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final class_4095<class_1308> brain = new class_4095<>();
    private class_1309 target;
    private boolean persistent, canPickUpLoot;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createMobAttributes() {
        return class_1309.method_26827().method_26867(class_5134.field_23717).method_26867(class_5134.ATTACK_DAMAGE);
    }
    public Navigation method_5942() { return navigation; }
    public LookControl method_5988() { return lookControl; }
    public class_4095<class_1308> method_18868() { return brain; }
    public class_1309 method_5968() { return target; }
    public void method_5980(class_1309 target) { this.target = target; }
    public int method_5978() { return 40; }
    public void method_5952(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    public void method_5971() { persistent = true; }

    public <T extends class_1308> T method_29243(class_1299<T> type, boolean keepEquipment) {
        if (method_31481()) return null;
        T converted = type.method_5883(method_37908());
        if (converted == null) return null;
        // Carries over only position, rotation, equipment copies and persistence, while
        // Minecraft's convertTo also copies custom name, baby state, disabled AI and
        // invulnerability.
        converted.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        if (keepEquipment) for (class_1304 slot : class_1304.values()) converted.equipStack(slot, method_6118(slot).method_7972());
        if (persistent) converted.method_5971();
        method_37908().method_8649(converted);
        remove(class_5529.field_26999);
        if (!method_37908().method_8608()) ServerLivingEntityEvents.MOB_CONVERSION.invoker().onConversion(this, converted, keepEquipment);
        return converted;
    }

    @Override protected void tickMovement() {
        if (!method_37908().method_8608() && method_5805()) {
            field_6185.tick();
            field_6201.tick();
            if (method_37908() instanceof class_3218 level) brain.method_19542(level, this);
            navigation.tick();
            lookControl.tick();
        }
        super.tickMovement();
    }
}
