package net.talsara.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pure state store — no reference to any voice-mod type. Voice chat state is
 * kept per player, keyed by UUID.
 */
public final class VoiceChatTracker {
    private static final Map<UUID, Long> LAST_MIC_PACKET_TIME = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> LAST_WHISPERING = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> INSTALLED = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> DISABLED = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GROUP_ID = new ConcurrentHashMap<>();
    /**
     * isTalking holds for up to 750 ms after the last mic packet, measured in wall-clock time
     * rather than ticks.
     */
    private static final long TALKING_WINDOW_MS = 750L;

    private VoiceChatTracker() {
    }

    /** Mic packet received → mark talking now and record whisper state. */
    public static void onMicPacket(UUID player, boolean whispering) {
        LAST_MIC_PACKET_TIME.put(player, System.currentTimeMillis());
        LAST_WHISPERING.put(player, whispering);
    }

    /** Records whether the player has voice chat installed and whether it is disabled. */
    public static void setConnectionState(UUID player, boolean installed, boolean disabled) {
        INSTALLED.put(player, installed);
        DISABLED.put(player, disabled);
    }

    public static void setGroup(UUID player, UUID groupId) {
        // ConcurrentHashMap rejects null values, so a null group is stored by removing the entry.
        // isInGroup then reports false.
        if (groupId == null) {
            GROUP_ID.remove(player);
        } else {
            GROUP_ID.put(player, groupId);
        }
    }

    public static boolean isTalking(UUID player) {
        Long last = LAST_MIC_PACKET_TIME.get(player);
        return last != null && System.currentTimeMillis() - last <= TALKING_WINDOW_MS;
    }

    public static boolean isWhispering(UUID player) {
        // Whispering is reported only while talking, so a stale whisper flag expires with the
        // talking window.
        return isTalking(player) && LAST_WHISPERING.getOrDefault(player, false);
    }

    public static boolean isInstalled(UUID player) {
        // Players with no recorded connection state read as not installed and not disabled.
        return INSTALLED.getOrDefault(player, false);
    }

    public static boolean isMicDisabled(UUID player) {
        return DISABLED.getOrDefault(player, false);
    }

    public static UUID getGroup(UUID player) {
        return GROUP_ID.get(player);
    }

    public static boolean isInGroup(UUID player) {
        return GROUP_ID.containsKey(player);
    }

    /** Drops a player's voice-chat state — see {@link TrackerCleanup}. */
    public static void forget(UUID id) {
        LAST_MIC_PACKET_TIME.remove(id);
        LAST_WHISPERING.remove(id);
        INSTALLED.remove(id);
        DISABLED.remove(id);
        GROUP_ID.remove(id);
    }
}
