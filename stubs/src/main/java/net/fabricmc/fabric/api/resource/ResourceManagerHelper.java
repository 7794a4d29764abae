// Stand-in for Fabric API's ResourceManagerHelper: reload listeners per resource type, run when those resources (re)load.
package net.fabricmc.fabric.api.resource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new ConcurrentHashMap<>();
    private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {}

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    /** A second listener with an id already registered is refused. */
    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        if (listeners.stream().anyMatch(l -> l.getFabricId().equals(listener.getFabricId()))) {
            throw new IllegalStateException("Reload listener " + listener.getFabricId() + " is already registered");
        }
        listeners.add(listener);
    }

    /** Stand-in hook: the host calls this with the freshly loaded resources of that type, in registration order. */
    public static void reload(class_3264 type, class_3300 manager) {
        for (IdentifiableResourceReloadListener listener : get(type).listeners) listener.method_14491(manager);
    }
}
