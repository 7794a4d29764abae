// Stand-in for Fabric API's RegistryIdRemapCallback: called after a registry's raw ids were remapped by RegistrySyncManager.apply.
package net.fabricmc.fabric.api.event.registry;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.registry.sync.RegistrySyncManager;
import net.minecraft.class_2378;

public interface RegistryIdRemapCallback<T> {
    void onRemap(class_2378<T> registry);

    static <T> Event<RegistryIdRemapCallback<T>> event(class_2378<T> registry) {
        return RegistrySyncManager.remapEvent(registry);
    }
}
