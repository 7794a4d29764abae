package net.talsara.overgrown;

import java.util.List;

/**
 * Registers custom mob effects at runtime and removes them again.
 */
public interface RuntimeEffectRegistry {
    void tma$registerCustomEffects(List<CustomMobEffect> effects);
    /**
     * Has no argument, so it covers the effects registered earlier rather than a chosen subset.
     */
    void tma$removeCustomEffects();
}
