package net.talsara.tracking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Per-player double values sent to the client on a channel, optionally for a limited time. Values
 * equal to the normal ones are not stored; expired values are reset to the normal ones, and stored
 * values are sent again when the player joins.
 */
public final class TimedPlayerValue {

    /**
     * expiry is a tick, or -1 for no expiry.
     */
    private record Entry(double[] values, long expiry) {}

    private static final List<TimedPlayerValue> ALL = new ArrayList<>();

    private final class_2960 channel;
    private final double[] normal;
    private final Map<UUID, Entry> entries = new HashMap<>();

    public TimedPlayerValue(class_2960 channel, double... normal) {
        this.channel = channel;
        // Not copied. It is compared in set and sent on reset and expiry.
        this.normal = normal;
        // Instances are never removed from ALL, so tickAll and the join hook always see them.
        ALL.add(this);
    }

    public void set(class_3222 player, int duration, double... values) {
        // Normal values drop the entry instead of storing it. They are sent only if something was
        // stored.
        if (Arrays.equals(values, normal)) {
            reset(player);
            return;
        }
        // duration <= 0 keeps the values until reset or clearAll.
        long expiry = duration > 0 ? player.field_13995.method_3780() + duration : -1L;
        // Cloned so later changes to the caller's array don't alter what is resent on join.
        entries.put(player.method_5667(), new Entry(values.clone(), expiry));
        send(player, values);
    }

    public void reset(class_3222 player) {
        if (entries.remove(player.method_5667()) != null) send(player, normal);
    }

    private void tick(MinecraftServer server) {
        if (entries.isEmpty()) return;
        long now = server.method_3780();
        Iterator<Map.Entry<UUID, Entry>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Entry> entry = iterator.next();
            long expiry = entry.getValue().expiry();
            // Set at tick 100 with duration 20 resets at tick 120.
            if (expiry >= 0 && now >= expiry) {
                iterator.remove();
                class_3222 player = server.method_3760().method_14602(entry.getKey());
                // An absent player's entry is still dropped and no packet is sent.
                if (player != null) send(player, normal);
            }
        }
    }

    private void send(class_3222 player, double[] values) {
        class_2540 buf = PacketByteBufs.create();
        // Length first, then each double, so arrays of any size can be read back.
        buf.method_10804(values.length);
        for (double value : values) buf.writeDouble(value);
        ServerPlayNetworking.send(player, channel, buf);
    }

    /** Expires timed values of every instance. */
    public static void tickAll(MinecraftServer server) {
        for (TimedPlayerValue value : ALL) value.tick(server);
    }

    /** Forgets the stored values of every instance. */
    public static void clearAll() {
        // Sends nothing; clients keep the last values they received.
        for (TimedPlayerValue value : ALL) value.entries.clear();
    }

    /** Sends stored values to players as they join. */
    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            for (TimedPlayerValue value : ALL) {
                Entry entry = value.entries.get(handler.field_14140.method_5667());
                if (entry != null) value.send(handler.field_14140, entry.values());
            }
        });
    }
}
