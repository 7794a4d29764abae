// Stand-in for Fabric API's ClientPlayNetworking: the in-process client's custom payloads to and from its server player.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    /** The server player the in-process client plays as; null while not connected. */
    private static volatile class_3222 serverPlayer;

    /** False, and nothing changes, when the channel already has a receiver. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Connected, and the server has a receiver for the channel. */
    public static boolean canSend(class_2960 channel) {
        return serverPlayer != null && ServerPlayNetworking.hasReceiver(channel);
    }

    public static void send(class_2960 channel, class_2540 buf) {
        class_3222 player = serverPlayer;
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game");
        ServerPlayNetworking.receive(player, channel, buf);
    }

    /** Stand-in hook: the client joined the in-process server as that player; fires JOIN. */
    public static void connect(class_310 client, class_634 handler, class_3222 player) {
        serverPlayer = player;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, ClientPlayNetworking::send, client);
    }

    /** Stand-in hook: the client left; fires DISCONNECT. */
    public static void disconnect(class_310 client, class_634 handler) {
        if (serverPlayer == null) return;
        serverPlayer = null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
    }

    /** Stand-in hook: the client's network handler got a custom payload; false when no receiver has the channel. */
    public static boolean receive(class_310 client, class_634 handler, class_2658 packet) {
        PlayChannelHandler receiver = RECEIVERS.get(packet.method_11456());
        if (receiver == null) return false;
        // Each delivery reads its own view, so the packet the server handler kept stays readable.
        receiver.receive(client, handler, new class_2540(packet.method_11458().duplicate()), ClientPlayNetworking::send);
        return true;
    }

    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
