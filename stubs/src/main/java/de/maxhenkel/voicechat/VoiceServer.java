// Stand-in for Simple Voice Chat's server: keeps each player's connection (installed, disabled,
// group), takes microphone packets, fires the events to the registered plugins and delivers the
// sound packets to the players in range or in the group unless an event was cancelled.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.ServerPlayer;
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
import de.maxhenkel.voicechat.api.events.SoundPacketEvent;
import de.maxhenkel.voicechat.api.events.StaticSoundPacketEvent;
import de.maxhenkel.voicechat.api.packets.EntitySoundPacket;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3222;

public final class VoiceServer implements VoicechatServerApi, EventRegistration {
    private static final VoiceServer INSTANCE = new VoiceServer();

    private final Map<Class<?>, List<Consumer<Event>>> listeners = new LinkedHashMap<>();
    private final Map<UUID, VoicechatConnection> connections = new LinkedHashMap<>();
    private final double distance = 48.0D;

    /** Starts with the plugins of the loader's "voicechat" entrypoints, when voice chat is switched on. */
    private VoiceServer() {
        if (FabricLoader.getInstance().isModLoaded("voicechat")) {
            for (VoicechatPlugin plugin : FabricLoader.getInstance().getEntrypoints("voicechat", VoicechatPlugin.class)) {
                plugin.initialize(this);
                plugin.registerEvents(this);
            }
        }
    }

    public static VoiceServer get() {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void registerEvent(Class<T> type, Consumer<T> listener) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add((Consumer<Event>) listener);
    }

    /** Runs every listener of the event's class; true when none cancelled it. */
    private boolean fire(Event event) {
        for (Consumer<Event> listener : listeners.getOrDefault(event.getClass(), List.of())) {
            listener.accept(event);
        }
        return !event.isCancelled();
    }

    @Override
    public double getVoiceChatDistance() {
        return distance;
    }

    @Override
    public VoicechatConnection getConnectionOf(UUID player) {
        return connections.get(player);
    }

    @Override
    public void sendStaticSoundPacketTo(VoicechatConnection receiver, StaticSoundPacket packet) {
        deliver(new StaticSoundPacketEvent(receiver, packet));
    }

    private void deliver(SoundPacketEvent<?> event) {
        VoicechatConnection receiver = event.getReceiverConnection();
        if (receiver.isInstalled() && !receiver.disabled && fire(event)) {
            receiver.received.add(event.getPacket());
        }
    }

    /** A player joins voice chat, with or without the mod installed on their client. */
    public VoicechatConnection connect(class_3222 player, boolean installed) {
        VoicechatConnection connection = new VoicechatConnection(new ServerPlayer(player), installed);
        connections.put(player.method_5667(), connection);
        fire(new PlayerStateChangedEvent(player.method_5667(), connection));
        return connection;
    }

    public void disconnect(class_3222 player) {
        if (connections.remove(player.method_5667()) != null) {
            fire(new PlayerStateChangedEvent(player.method_5667(), null));
        }
    }

    /** A disabled player neither sends nor hears voice. */
    public void setDisabled(class_3222 player, boolean disabled) {
        VoicechatConnection connection = connections.get(player.method_5667());
        connection.disabled = disabled;
        fire(new PlayerStateChangedEvent(player.method_5667(), connection));
    }

    public void joinGroup(class_3222 player, Group group) {
        VoicechatConnection connection = connections.get(player.method_5667());
        leaveGroup(player);
        if (fire(new JoinGroupEvent(connection, group))) {
            connection.group = group;
        }
    }

    public void leaveGroup(class_3222 player) {
        VoicechatConnection connection = connections.get(player.method_5667());
        if (connection.group != null && fire(new LeaveGroupEvent(connection))) {
            connection.group = null;
        }
    }

    /**
     * A player's microphone packet. Unless the event is cancelled, a player in a group is heard by
     * the rest of the group; otherwise by the players in the same world within the voice distance
     * (half of it when whispering).
     */
    public void microphone(class_3222 player, byte[] data, boolean whispering) {
        VoicechatConnection sender = connections.get(player.method_5667());
        if (sender == null || !sender.isInstalled() || sender.disabled) {
            return;
        }
        MicrophonePacket packet = new MicrophonePacket(player.method_5667(), data, whispering);
        if (!fire(new MicrophonePacketEvent(sender, packet))) {
            return;
        }
        double range = whispering ? distance / 2 : distance;
        for (VoicechatConnection receiver : new ArrayList<>(connections.values())) {
            class_3222 listener = (class_3222) receiver.getPlayer().getEntity();
            if (receiver == sender) {
                continue;
            }
            if (sender.group != null) {
                if (receiver.group == sender.group) {
                    deliver(new StaticSoundPacketEvent(receiver, packet.staticSoundPacketBuilder().build()));
                }
            } else if (listener.method_37908() == player.method_37908() && player.method_5739(listener) <= range) {
                deliver(new EntitySoundPacketEvent(receiver, new EntitySoundPacket(player.method_5667(), data)));
            }
        }
    }

    /** Audio played at a fixed position (a plugin's locational channel), heard within the voice distance. */
    public void playAt(class_1937 world, class_243 position, UUID channel, byte[] data) {
        for (VoicechatConnection receiver : new ArrayList<>(connections.values())) {
            class_3222 listener = (class_3222) receiver.getPlayer().getEntity();
            if (listener.method_37908() == world && listener.method_19538().method_1025(position) <= distance * distance) {
                deliver(new LocationalSoundPacketEvent(receiver, new LocationalSoundPacket(channel, data)));
            }
        }
    }
}
