package net.talsara.compat.sn;

import eu.pb4.stylednicknames.NicknameHolder;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Reads a player's Styled Nicknames nickname. Whether the mod is present is probed
 * once at class initialization.
 */
public final class NicknameCompat {

    /**
     * Probed once. Every later isLoaded() and nickname() call reuses this value.
     */
    private static final boolean LOADED =
            FabricLoader.getInstance().isModLoaded("styled-nicknames");

    private NicknameCompat() {}

    public static boolean isLoaded() {
        return LOADED;
    }

    /**
     * The nickname's plain text, or null when unset, blank, the mod is absent, or its
     * classes fail to link.
     */
    public static String nickname(class_3222 player) {
        if (!LOADED) return null;
        try {
            return fromMod(player);
        } catch (LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    // Runs only once LOADED — the NicknameHolder reference is deferred to this method,
    // so it never links without the mod.
    private static String fromMod(class_3222 player) {
        class_2561 parsed = NicknameHolder.of(player).styledNicknames$getParsed();
        if (parsed == null) return null;
        // Trimmed, so a whitespace-only nickname counts as unset, and "  Bob " becomes "Bob".
        String text = parsed.getString().trim();
        return text.isEmpty() ? null : text;
    }
}
