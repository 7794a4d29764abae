// Stand-in for Fabric API's internal RemappableRegistry: here only its remap modes.
package net.fabricmc.fabric.impl.registry.sync;

public interface RemappableRegistry {
    enum RemapMode {
        /** The map comes from the world's own save: it decides the ids. */
        AUTHORITATIVE,
        /** The map comes from the server the client joined. */
        REMOTE
    }
}
