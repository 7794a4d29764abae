// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: reloaded in one call on the reloading thread.
package net.fabricmc.fabric.api.resource;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener {
}
