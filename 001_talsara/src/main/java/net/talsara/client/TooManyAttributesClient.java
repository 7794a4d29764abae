/*
 * Client entry point that registers the client halves of tick rates, cursor speed, field of view,
 * perspective, keys and custom effects once at client start. It only hands off to each class's
 * register() and keeps no state of its own.
 */
package net.talsara.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.talsara.overgrown.ClientCursorSpeed;
import net.talsara.overgrown.ClientCustomEffects;
import net.talsara.overgrown.ClientFov;
import net.talsara.overgrown.ClientKeys;
import net.talsara.overgrown.ClientPerspective;
import net.talsara.overgrown.ClientTickRates;

/**
 * Client-side registrations.
 */
@Environment(EnvType.CLIENT)
public final class TooManyAttributesClient implements ClientModInitializer {
  @Override
  public void onInitializeClient() {
    ClientTickRates.register();
    ClientCursorSpeed.register();
    ClientFov.register();
    ClientPerspective.register();
    ClientKeys.register();
    ClientCustomEffects.register();
  }
}
