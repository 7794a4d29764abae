// Stand-in for Minecraft's ThreadedAnvilChunkStorage (class_3898): the entity trackers (class_3208) by entity id.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;

public class class_3898 {
    /** Tracks one entity: the connections that see it, and its tracker entry that sends its packets. */
    public class class_3208 {
        final class_1297 field_18247;
        public final Set<class_5629> field_18250 = Collections.newSetFromMap(new IdentityHashMap<>());
        private final class_3231 entry;

        class_3208(class_1297 entity) {
            this.field_18247 = entity;
            this.entry = new class_3231(entity, this::sendToSelfAndOthers);
        }
        public void method_18730(class_2596<?> packet) {
            for (class_5629 listener : new ArrayList<>(field_18250)) listener.method_14364(packet);
        }
        public void sendToSelfAndOthers(class_2596<?> packet) {
            method_18730(packet);
            if (field_18247 instanceof class_3222 player && player.field_13987 != null) player.field_13987.method_14364(packet);
        }
        public void method_18733(class_3222 player) {
            // No STOP_TRACKING event is fired when a viewer is dropped, unlike the START_TRACKING
            // one below; Fabric fires both.
            if (field_18250.remove(player.field_13987)) entry.stopTracking(player);
        }
        public void method_18736(class_3222 player) {
            if (player == field_18247) return;
            double range = Math.min(field_18247.method_5864().method_18387(), class_3218.VIEW_DISTANCE) * 16.0;
            double dx = player.method_23317() - field_18247.method_23317(), dz = player.method_23321() - field_18247.method_23321();
            // A square of side twice the range here; Minecraft uses a circle of that radius and
            // also needs the entity's chunk tracked by the player.
            boolean visible = player.method_37908() == world && !player.method_31481() && player.field_13987 != null
                    && dx >= -range && dx <= range && dz >= -range && dz <= range;
            if (!visible) method_18733(player);
            else if (field_18250.add(player.field_13987)) {
                entry.startTracking(player);
                EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(field_18247, player);
            }
        }
    }

    public final Int2ObjectMap<class_3208> field_18242 = new Int2ObjectOpenHashMap<>();
    private final class_3218 world;

    public class_3898(class_3218 world) { this.world = world; }

    void loadEntity(class_1297 entity) {
        class_3208 tracker = new class_3208(entity);
        field_18242.put(entity.method_5628(), tracker);
        for (class_3222 player : world.method_18456()) tracker.method_18736(player);
        if (entity instanceof class_3222 player) for (class_3208 other : new ArrayList<>(field_18242.values())) other.method_18736(player);
    }
    void unloadEntity(class_1297 entity) {
        if (entity instanceof class_3222 player) for (class_3208 other : new ArrayList<>(field_18242.values())) other.method_18733(player);
        class_3208 tracker = field_18242.remove(entity.method_5628());
        if (tracker != null) for (class_5629 listener : new ArrayList<>(tracker.field_18250)) tracker.method_18733(listener.method_32311());
    }
    void tick() {
        for (class_3208 tracker : new ArrayList<>(field_18242.values())) {
            for (class_3222 player : new ArrayList<>(world.method_18456())) tracker.method_18736(player);
            tracker.entry.tick();
        }
    }
}
