// Stand-in for Fabric Loader's mixin service bootstrap (found by sponge-mixin through META-INF/services).
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class TmaMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "TooManyAttributes/Agent"; }
    @Override public String getServiceClassName() { return TmaMixinService.class.getName(); }
    @Override public void bootstrap() { }
}
