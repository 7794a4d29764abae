// Stand-in for Fabric Loader's FabricLoader.
package net.fabricmc.loader.api;

import java.util.List;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * Fabric's interface declares many more methods than these two.
 */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
