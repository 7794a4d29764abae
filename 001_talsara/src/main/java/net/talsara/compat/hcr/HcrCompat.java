package net.talsara.compat.hcr;

import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;

/**
 * Isolates every reference to the Hardcore Revival API. Call {@link #isLoaded()}
 * before {@link #isDowned} so worlds without the mod never load its API classes.
 */
public final class HcrCompat {

    private HcrCompat() {}

    public static boolean isLoaded() {
        // Asked of the loader on every call rather than cached.
        return FabricLoader.getInstance().isModLoaded("hardcorerevival");
    }

    /**
     * True when Hardcore Revival has {@code player} knocked out.
     */
    public static boolean isDowned(class_1657 player) {
        // Refers to the Hardcore Revival API directly. Without the mod this can't link, so callers
        // must check isLoaded() first.
        return HardcoreRevivalAPI.isKnockedOut(player);
    }
}
