/*
 * Lets SVC hand over its server API through initialize and receive event handlers through
 * registerEvents. The API is stored in SvcCompat, and relayBroadcast reads it back from there.
 * Each microphone packet passes a mute check, is recorded in VoiceChatTracker and is then relayed
 * to broadcast listeners. Locational, entity and static sound packets are cancelled for deafened
 * receivers. State, join and leave events keep VoiceChatTracker's connection and group data
 * current.
 */
package net.talsara.compat.svc;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EntitySoundPacketEvent;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.JoinGroupEvent;
import de.maxhenkel.voicechat.api.events.LeaveGroupEvent;
import de.maxhenkel.voicechat.api.events.LocationalSoundPacketEvent;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerStateChangedEvent;
import de.maxhenkel.voicechat.api.events.StaticSoundPacketEvent;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;
import net.talsara.tracking.BroadcastTracker;
import net.talsara.tracking.DeafenTracker;
import net.talsara.tracking.MuteTracker;
import net.talsara.tracking.VoiceChatTracker;

/**
 * SVC plugin: drops a muted player's microphone packets, keeps all voice audio away
 * from deafened players, tracks each player's voice state and group, and relays a
 * broadcasting player's voice to the listeners their broadcast filter accepts.
 *
 * <p>Mute and deafen work by cancelling SVC's packet events.
 */
public class OppVoicechatPlugin implements VoicechatPlugin {

    @Override
    public String getPluginId() {
        // SVC uses this string to identify the plugin.
        return "origins-powerful-powers";
    }

    @Override
    public void initialize(VoicechatApi api) {
        // Only a server-side API is stored. Until one arrives, getServerApi stays null, so
        // relayBroadcast returns early and SvcCompat.getVoiceChatDistance returns 0.
        if (api instanceof VoicechatServerApi serverApi) {
            SvcCompat.setServerApi(serverApi);
        }
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, event -> {
            VoicechatConnection sender = event.getSenderConnection();
            // A packet with no sender connection is neither tracked nor relayed.
            if (sender == null) return;
            // A muted sender is cancelled and the handler returns before tracking, so their
            // packets are never recorded in VoiceChatTracker and never relayed.
            if (MuteTracker.isMuted(sender.getPlayer().getUuid())) {
                event.cancel();
                return;
            }
            // Each packet passes its own whispering flag to the tracker.
            VoiceChatTracker.onMicPacket(
                    sender.getPlayer().getUuid(), event.getPacket().isWhispering());
            // The mic event is not cancelled here, so SVC's normal delivery still happens
            // alongside the relayed copies.
            relayBroadcast(event, sender);
        });

        registration.registerEvent(LocationalSoundPacketEvent.class,
                event -> cancelIfReceiverDeafened(event, event.getReceiverConnection()));
        registration.registerEvent(EntitySoundPacketEvent.class,
                event -> cancelIfReceiverDeafened(event, event.getReceiverConnection()));
        registration.registerEvent(StaticSoundPacketEvent.class,
                event -> cancelIfReceiverDeafened(event, event.getReceiverConnection()));

        // A player counts as installed only when a connection exists and reports SVC installed;
        // the disabled flag is passed separately.
        registration.registerEvent(PlayerStateChangedEvent.class, event ->
                VoiceChatTracker.setConnectionState(event.getPlayerUuid(),
                        event.getConnection() != null && event.getConnection().isInstalled(),
                        event.isDisabled()));

        // The tracker follows which SVC group each player is in.
        registration.registerEvent(JoinGroupEvent.class, event ->
                VoiceChatTracker.setGroup(event.getConnection().getPlayer().getUuid(),
                        event.getGroup().getId()));
        // Leaving a group clears the tracked group by setting it to null.
        registration.registerEvent(LeaveGroupEvent.class, event ->
                VoiceChatTracker.setGroup(event.getConnection().getPlayer().getUuid(), null));
    }

    /** A deafened receiver hears no voice packets at all. */
    private void cancelIfReceiverDeafened(Event event, VoicechatConnection receiverConnection) {
        // If there is no receiver connection, the packet is left alone.
        if (receiverConnection != null
                && DeafenTracker.isDeafened(receiverConnection.getPlayer().getUuid())) {
            event.cancel();
        }
    }

    /**
     * Re-sends a broadcaster's microphone packet as a static sound to every other
     * player the broadcast filter approves, skipping deafened listeners and those
     * without SVC installed.
     */
    private void relayBroadcast(MicrophonePacketEvent event, VoicechatConnection senderConnection) {
        // Stays null until initialize has stored a server API.
        VoicechatServerApi api = SvcCompat.getServerApi();
        if (api == null) return;

        Object rawBroadcaster = senderConnection.getPlayer().getEntity();
        // Broadcasting only relays when the sender's entity is a server player.
        if (!(rawBroadcaster instanceof class_3222 broadcaster)) return;

        Predicate<class_3545<class_1297, class_1297>> listenerFilter =
                BroadcastTracker.getListenerFilter(broadcaster.method_5667());
        // A null filter means the sender has no active broadcast, so nothing is relayed.
        if (listenerFilter == null) return;

        MinecraftServer server = broadcaster.method_5682();
        if (server == null) return;

        // The static packet is built once and the same one is sent to every accepted listener.
        StaticSoundPacket staticPacket = event.getPacket().staticSoundPacketBuilder().build();
        for (class_3222 listener : server.method_3760().method_14571()) {
            // The broadcaster is skipped so they never receive their own voice back.
            if (listener == broadcaster) continue;
            if (DeafenTracker.isDeafened(listener.method_5667())) continue;
            // The filter sees the pair in (broadcaster, listener) order.
            if (!listenerFilter.test(new class_3545<>(broadcaster, listener))) continue;
            var listenerConnection = api.getConnectionOf(listener.method_5667());
            // A listener with no SVC connection, or one without SVC installed, is skipped.
            if (listenerConnection == null || !listenerConnection.isInstalled()) continue;
            api.sendStaticSoundPacketTo(listenerConnection, staticPacket);
        }
    }
}
