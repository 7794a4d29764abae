// Stand-in for Fabric API's internal RegistrySyncManager: the map of every registry's raw ids (registry id -> entry id
// -> raw id), applying such a map to the registries, and the remap callbacks that follow.
package net.fabricmc.fabric.impl.registry.sync;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.registry.RegistryIdRemapCallback;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class RegistrySyncManager {
    private static final Map<class_2378<?>, Event<?>> REMAP_EVENTS = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Event<RegistryIdRemapCallback<T>> remapEvent(class_2378<T> registry) {
        return (Event<RegistryIdRemapCallback<T>>) REMAP_EVENTS.computeIfAbsent(registry, r ->
                new Event<RegistryIdRemapCallback<T>>(ls -> reg -> ls.forEach(l -> l.onRemap(reg))));
    }

    /**
     * Every registry's raw ids. For a save (not a client sync), registries of activeMap that are not present here
     * are kept as they were, so their ids survive until they come back.
     */
    public static Map<class_2960, Object2IntMap<class_2960>> createAndPopulateRegistryMap(boolean isClientSync,
            Map<class_2960, Object2IntMap<class_2960>> activeMap) {
        Map<class_2960, Object2IntMap<class_2960>> map = new LinkedHashMap<>();
        for (class_2378<?> registry : class_7923.registries()) map.put(registry.key().method_29177(), rawIds(registry));
        if (activeMap != null && !isClientSync) activeMap.forEach(map::putIfAbsent);
        return map;
    }

    /**
     * Gives every registry named in the map the raw ids it lists, then calls that registry's remap callbacks.
     * A server's map naming entries this side lacks is refused; a save's unknown entries are dropped.
     */
    public static void apply(Map<class_2960, Object2IntMap<class_2960>> map, RemappableRegistry.RemapMode mode) {
        for (class_2378<?> registry : class_7923.registries()) {
            Object2IntMap<class_2960> ids = map.get(registry.key().method_29177());
            if (ids == null || ids.equals(rawIds(registry))) continue;
            List<class_2960> missing = new ArrayList<>(ids.keySet());
            missing.removeAll(registry.ids());
            if (!missing.isEmpty() && mode == RemappableRegistry.RemapMode.REMOTE) {
                throw new IllegalStateException("Registry " + registry.key().method_29177() + " lacks entries the server has: " + missing);
            }
            ((class_2370<?>) registry).remap(ids);
            fire(registry);
        }
    }

    private static <T> void fire(class_2378<T> registry) {
        remapEvent(registry).invoker().onRemap(registry);
    }

    private static <T> Object2IntMap<class_2960> rawIds(class_2378<T> registry) {
        Object2IntMap<class_2960> ids = new Object2IntLinkedOpenHashMap<>();
        for (T value : registry) ids.put(registry.method_10221(value), registry.method_10206(value));
        return ids;
    }
}
