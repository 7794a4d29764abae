package net.talsara.compat.svc;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Isolates every reference to the SVC API. {@code isLoaded()} must be checked before
 * any {@code getXxx()} call so no SVC class loads when the mod is absent.
 */
public final class SvcCompat {

    /**
     * Volatile, so a value set in initialize is visible to readers on other threads.
     */
    private static volatile VoicechatServerApi serverApi;

    private SvcCompat() {}

    public static boolean isLoaded() {
        return FabricLoader.getInstance().isModLoaded("voicechat");
    }

    static void setServerApi(VoicechatServerApi api) {
        serverApi = api;
    }

    /**
     * Null until SVC hands over a server API in initialize.
     */
    static VoicechatServerApi getServerApi() {
        return serverApi;
    }

    /**
     * SVC's voice chat distance, or 0 while SVC hasn't initialized.
     */
    public static double getVoiceChatDistance() {
        // Read once into a local, so the null check and the call use the same value.
        VoicechatServerApi api = serverApi;
        return api == null ? 0 : api.getVoiceChatDistance();
    }

}
