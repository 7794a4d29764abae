package net.talsara.compat.plp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_2658;
import net.minecraft.class_3222;
import net.talsara.TooManyAttributes;

import sh.sit.plp.BarUpdater;
import sh.sit.plp.network.PlayerLocationsS2CPayload;
import sh.sit.plp.network.RelativePlayerLocation;

/**
 * Player Locator Plus compatibility (2.2.0).
 *
 * PLP sends each viewer the player locations in a single "locations" packet. For masking, that
 * packet is filtered on its way out: the masked players' entries are dropped and added to the
 * removal list, which makes the client remove any dot it was previously drawing for them.
 *
 * Everything here touches PLP's classes, so all of it stays inside methods only reached when
 * PLP is loaded; a mismatched version is caught and logged once.
 */
public final class LocatorCompat {
    /**
     * Looked up once when the class loads. Every entry point checks it first, so PLP's classes are
     * only touched when the mod is present.
     */
    private static final boolean LOADED = FabricLoader.getInstance().isModLoaded("player-locator-plus");
    /**
     * Set by the first failure. Every later failure stays silent.
     */
    private static boolean warned;

    private LocatorCompat() {}

    public static boolean isLoaded() {
        return LOADED;
    }

    /** The packet a viewer should actually receive, with masked players' dots filtered out. */
    public static class_2596<?> filter(class_2658 packet, Set<UUID> hidden) {
        // With no masked players there is nothing to drop, so the packet goes out without being
        // decoded.
        if (!LOADED || hidden.isEmpty()) {
            return packet;
        }
        try {
            return filterWithMod(packet, hidden);
        } catch (LinkageError | RuntimeException e) {
            // The viewer still receives the unfiltered locations.
            warnOnce(e);
            return packet;
        }
    }

    /** Re-sends a viewer's entire locator state. */
    public static void resend(class_3222 viewer) {
        if (!LOADED) {
            return;
        }
        try {
            BarUpdater.INSTANCE.fullResend(viewer);
        } catch (LinkageError | RuntimeException e) {
            warnOnce(e);
        }
    }

    private static class_2596<?> filterWithMod(class_2658 packet, Set<UUID> hidden) {
        // Custom payloads on other channels pass through untouched.
        if (!packet.method_11456().equals(PlayerLocationsS2CPayload.Companion.getID())) {
            return packet;
        }
        // duplicate() shares the bytes but keeps its own reader index, so the original packet
        // stays readable and can still be sent as it is.
        class_2540 buf = new class_2540(packet.method_11458().duplicate());
        // Reads must follow PLP's write order: updates, then removals, then the full-reset flag.
        List<RelativePlayerLocation> updates = buf.method_34068(ArrayList::new, RelativePlayerLocation.Companion.getREADER());
        List<UUID> removals = buf.method_34068(ArrayList::new, class_2540::method_10790);
        boolean fullReset = buf.readBoolean();

        List<RelativePlayerLocation> kept = new ArrayList<>(updates.size());
        for (RelativePlayerLocation update : updates) {
            if (hidden.contains(update.getPlayerUuid())) {
                // A player who is already in the removal list is not added twice.
                if (!removals.contains(update.getPlayerUuid())) {
                    removals.add(update.getPlayerUuid());
                }
            } else {
                kept.add(update);
            }
        }
        // Nothing was dropped and removals is unchanged, so the original packet is sent as it is.
        if (kept.size() == updates.size()) {
            return packet;
        }
        // Re-encode with the mod's own writer, so the wire format stays the same.
        class_2540 out = PacketByteBufs.create();
        new PlayerLocationsS2CPayload(kept, removals, fullReset).write(out);
        return new class_2658(packet.method_11456(), out);
    }

    private static void warnOnce(Throwable e) {
        if (!warned) {
            warned = true;
            TooManyAttributes.LOGGER.warn("[mask] Player Locator Plus isn't the version TMA supports (2.2.0), so locator hiding is off: {}", e.toString());
        }
    }
}
