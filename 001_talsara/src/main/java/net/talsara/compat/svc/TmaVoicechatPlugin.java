/*
 * Hooks Simple Voice Chat's server events into the mute, deafen, broadcast and voice chat
 * trackers. initialize stores a server API in SvcCompat and relayBroadcast reads it back from
 * there, so nothing is relayed until that call has supplied one. Each microphone packet is checked
 * in order: no sender connection leaves it alone, a muted sender cancels it, and otherwise its
 * whisper flag is recorded and the audio is relayed to allowed listeners. Every outgoing sound
 * packet is cancelled when its receiver is deafened, and connection and group changes update
 * VoiceChatTracker.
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

import java.util.UUID;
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
 * Simple Voice Chat hooks: microphone audio from muted players and sound bound for deafened
 * listeners is dropped, connection, group and whisper state is tracked, and a broadcaster's
 * audio is relayed to every listener the BroadcastTracker filter allows.
 */
public class TmaVoicechatPlugin implements VoicechatPlugin {
    @Override
    public String getPluginId() {
        return "too-many-attributes";
    }

    @Override
    public void initialize(VoicechatApi api) {
        // Any API that is not a VoicechatServerApi leaves SvcCompat unset, and relayBroadcast then
        // returns at its first check.
        if (api instanceof VoicechatServerApi serverApi) {
            SvcCompat.setServerApi(serverApi);
        }
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, event -> {
            VoicechatConnection senderConnection = event.getSenderConnection();
            // A packet with no sender connection passes untouched, with no mute check, tracking or
            // relay.
            if (senderConnection == null) {
                return;
            }
            UUID sender = senderConnection.getPlayer().getUuid();
            // The mute check comes first, so a muted player's audio is neither tracked nor relayed
            // to broadcast listeners.
            if (MuteTracker.isMuted(sender)) {
                event.cancel();
                return;
            }
            VoiceChatTracker.onMicPacket(sender, event.getPacket().isWhispering());
            // The original packet stays uncancelled; the relay only adds static copies for the
            // broadcast's listeners.
            relayBroadcast(event, senderConnection);
        });
        // Locational, entity and static packets all share this check, so deafening blocks every
        // kind of incoming audio.
        registration.registerEvent(LocationalSoundPacketEvent.class,
                event -> cancelIfReceiverDeafened(event, event.getReceiverConnection()));
        registration.registerEvent(EntitySoundPacketEvent.class,
                event -> cancelIfReceiverDeafened(event, event.getReceiverConnection()));
        registration.registerEvent(StaticSoundPacketEvent.class,
                event -> cancelIfReceiverDeafened(event, event.getReceiverConnection()));
        // A player counts as installed only when a connection exists and reports the mod
        // installed; the disabled flag is passed on as given.
        registration.registerEvent(PlayerStateChangedEvent.class,
                event -> VoiceChatTracker.setConnectionState(event.getPlayerUuid(),
                        event.getConnection() != null && event.getConnection().isInstalled(),
                        event.isDisabled()));
        registration.registerEvent(JoinGroupEvent.class,
                event -> VoiceChatTracker.setGroup(event.getConnection().getPlayer().getUuid(), event.getGroup().getId()));
        registration.registerEvent(LeaveGroupEvent.class,
                event -> VoiceChatTracker.setGroup(event.getConnection().getPlayer().getUuid(), null));
    }

    /** Drops audio bound for a deafened listener. */
    private void cancelIfReceiverDeafened(Event event, VoicechatConnection receiverConnection) {
        if (receiverConnection != null && DeafenTracker.isDeafened(receiverConnection.getPlayer().getUuid())) {
            event.cancel();
        }
    }

    /**
     * Each guard below returns without sending anything: no server API, a sender whose entity is
     * not a class_3222, a null listener filter or a null server.
     */
    private void relayBroadcast(MicrophonePacketEvent event, VoicechatConnection senderConnection) {
        VoicechatServerApi api = SvcCompat.getServerApi();
        if (api == null) {
            return;
        }
        Object rawBroadcaster = senderConnection.getPlayer().getEntity();
        if (!(rawBroadcaster instanceof class_3222 broadcaster)) {
            return;
        }
        // null = not broadcasting: the normal proximity audio stands.
        Predicate<class_3545<class_1297, class_1297>> listenerFilter =
                BroadcastTracker.getListenerFilter(broadcaster.method_5667());
        if (listenerFilter == null) {
            return;
        }
        MinecraftServer server = broadcaster.method_5682();
        if (server == null) {
            return;
        }
        // The broadcaster's audio, re-sent to each allowed listener as a static sound packet.
        StaticSoundPacket packet = event.getPacket().staticSoundPacketBuilder().build();
        // Walks every player on the server list, so which ones hear the broadcast is decided by
        // the filter alone and not by distance.
        for (class_3222 listener : server.method_3760().method_14571()) {
            // The cheaper checks run before the filter, so it is only tested with (broadcaster,
            // listener) pairs of other players who are not deafened.
            if (listener == broadcaster || DeafenTracker.isDeafened(listener.method_5667()) || !listenerFilter.test(new class_3545<>(broadcaster, listener))) {
                continue;
            }
            VoicechatConnection listenerConnection = api.getConnectionOf(listener.method_5667());
            // Listeners with no connection, or without the mod installed, are skipped silently.
            if (listenerConnection != null && listenerConnection.isInstalled()) {
                api.sendStaticSoundPacketTo(listenerConnection, packet);
            }
        }
    }
}
