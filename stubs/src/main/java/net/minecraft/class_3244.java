// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): keeps every packet sent to its player; handles what the player sends.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3244 implements class_5629, class_2547 {
    public final class_2535 connection;
    public class_3222 field_14140;
    /** The in-process client this player plays on, if one is started; it receives every packet sent. */
    public class_634 client;
    private final MinecraftServer server;
    private final List<class_2596<?>> sent = Collections.synchronizedList(new ArrayList<>());
    private boolean field_14131, field_14129;
    private int floatingTicks;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        this.server = server;
        this.connection = connection;
        this.field_14140 = player;
        player.field_13987 = this;
    }

    @Override public class_3222 method_32311() { return field_14140; }
    @Override public void method_14364(class_2596<?> packet) { method_14369(packet, null); }
    public void method_14369(class_2596<?> packet, class_7648 callbacks) {
        if (packet == null) return;
        // Every packet is kept and handed straight to the in-process client; Minecraft's handler
        // keeps none and sends them through the connection.
        sent.add(packet);
        if (client != null && connection.isOpen()) client.onPacket(packet);
    }
    /** Every packet sent to this player so far, oldest first. */
    public List<class_2596<?>> getSentPackets() { return new ArrayList<>(sent); }
    public <P> List<P> getSentPackets(Class<P> type) {
        List<P> out = new ArrayList<>();
        for (class_2596<?> packet : getSentPackets()) if (type.isInstance(packet)) out.add(type.cast(packet));
        return out;
    }
    public void clearSentPackets() { sent.clear(); }

    public void method_18784() {
        class_3222 player = field_14140;
        // Floating is judged here from the player's state and vertical velocity each tick;
        // Minecraft judges it from the client's movement packets.
        field_14131 = !player.method_24828() && !player.method_5765() && !player.hasNoGravity() && player.method_18798().field_1351 >= -0.03;
        field_14129 = player.method_5765() && !player.method_5854().method_24828();
        floatingTicks = field_14131 || field_14129 ? floatingTicks + 1 : 0;
        if (floatingTicks > 80 && server.isFlightKickEnabled()) {
            disconnect(class_2561.method_43470("Flying is not enabled on this server"));
            return;
        }
        player.method_14226();
    }
    /** The packet that moves the client's player; flags name the coordinates given relative to where it is. */
    public record PositionLookPacket(double x, double y, double z, float yaw, float pitch, Set<class_2709> flags)
            implements class_2596<class_2602> { }
    public void method_14360(double x, double y, double z, float yaw, float pitch, Set<class_2709> flags) {
        field_14140.method_5808(x, y, z, yaw, pitch);
        // Flagged coordinates go out as absolute values with no teleport id; Minecraft sends the
        // offset from the current position for each flagged one.
        method_14364(new PositionLookPacket(x, y, z, yaw, pitch, flags));
    }
    public void disconnect(class_2561 reason) {
        if (!connection.isOpen()) return;
        connection.disconnect(reason);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        server.method_3760().remove(field_14140);
    }

    /** A line the player typed: a command if it starts with '/', otherwise chat. */
    public void onChatLine(String line) {
        if (line.startsWith("/")) server.method_3734().method_44252(field_14140.method_5671(), line.substring(1));
        else onChatMessage(new class_7471(line));
    }
    /** Chat goes out only if every ALLOW_CHAT_MESSAGE listener allows it; CHAT_MESSAGE follows the broadcast. */
    private void onChatMessage(class_7471 message) {
        class_2556.class_7602 params = new class_2556.class_7602(class_2556.CHAT, class_2561.method_43470(field_14140.method_5820()), null);
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, field_14140, params)) return;
        server.sendMessage(class_2561.method_43470("<" + field_14140.method_5820() + "> " + message.method_44862()));
        for (class_3222 player : server.method_3760().method_14571()) {
            player.field_13987.method_14364(new class_7438(field_14140.method_5667(), 0, null, new class_7438.Body(message.method_44862()), null,
                    null, new class_2556.class_7603(params.type(), params.name(), params.target())));
        }
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(message, field_14140, params);
    }
    public void method_12062(class_2824 packet) {
        class_2600.method_11073(packet, this, field_14140.method_51469());
        class_1297 target = field_14140.method_51469().getEntityById(packet.field_12870);
        if (target == null || target == field_14140) return;
        // Only an attack does anything here; Minecraft also applies interact and interact-at and
        // checks reach first.
        packet.method_34209(new class_2824.class_5908() {
            public void method_34219(class_1268 hand) { }
            public void method_34220(class_1268 hand, class_243 location) { }
            public void method_34218() { field_14140.method_7324(target); }
        });
    }
    public void method_12065(class_2886 packet) {
        class_2600.method_11073(packet, this, field_14140.method_51469());
        class_1304 slot = packet.hand() == class_1268.OFF_HAND ? class_1304.field_6171 : class_1304.field_6173;
        // An item that is cooling down can't be used.
        if (field_14140.method_7357().method_7904(field_14140.method_6118(slot).method_7909())) return;
        field_14140.setCurrentHand(slot);
    }
    public void method_12046(class_2885 packet) {
        // Block use is ignored past the main-thread check, unlike Minecraft, which places or uses
        // the block.
        class_2600.method_11073(packet, this, field_14140.method_51469());
    }
    public void method_12066(class_2846 packet) {
        class_2600.method_11073(packet, this, field_14140.method_51469());
    }
}
