// Stand-in for Fabric API's IdentifiableResourceReloadListener: a reload listener known by id. The stand-in reloads
// every listener synchronously, through SynchronousResourceReloader's method_14491.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();

    void method_14491(class_3300 manager);
}
