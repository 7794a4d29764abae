// Stand-in for Minecraft's ServerWorld (class_3218): entity storage and ticking, players, chunk tickets, packets to players.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    /** The server chunk manager: the entity trackers and the chunk tickets; a chunk is loaded near spawn, near a player, or while it has a ticket. */
    public static final class ChunkManager {
        private record Ticket(class_3230<?> type, int level, Object argument) { }

        public final class_3898 field_17254;
        private final class_3218 world;
        private final Map<class_1923, List<Ticket>> tickets = new HashMap<>();

        ChunkManager(class_3218 world) {
            this.world = world;
            this.field_17254 = new class_3898(world);
        }
        public <T> void method_17297(class_3230<T> type, class_1923 pos, int level, T argument) {
            tickets.computeIfAbsent(pos, p -> new ArrayList<>()).add(new Ticket(type, level, argument));
        }
        public <T> void method_17300(class_3230<T> type, class_1923 pos, int level, T argument) {
            List<Ticket> list = tickets.get(pos);
            if (list != null && list.remove(new Ticket(type, level, argument)) && list.isEmpty()) tickets.remove(pos);
        }
        public int ticketCount() { return tickets.values().stream().mapToInt(List::size).sum(); }
        public boolean isLoaded(int chunkX, int chunkZ) {
            // A fixed square of eight chunks each way around chunk 0,0 and around each player
            // counts as loaded here, and a ticket loads only its own chunk whatever its level;
            // Minecraft derives loading from ticket levels and view distance. So chunk (8, -3) is
            // always loaded, while (9, 0) needs a nearby player or a ticket.
            if (Math.max(Math.abs(chunkX), Math.abs(chunkZ)) <= VIEW_DISTANCE) return true;
            for (class_3222 player : world.method_18456()) {
                class_1923 at = player.method_31476();
                if (Math.max(Math.abs(at.field_9181 - chunkX), Math.abs(at.field_9180 - chunkZ)) <= VIEW_DISTANCE) return true;
            }
            return tickets.containsKey(new class_1923(chunkX, chunkZ));
        }
    }

    public static final int VIEW_DISTANCE = 8;
    private final MinecraftServer server;
    private final ChunkManager chunkManager = new ChunkManager(this);
    private final class_18.Manager persistentStates = new class_18.Manager();
    private final List<class_3222> players = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }
    public static class_5321<class_1937> key(class_2960 id) { return new class_5321<>(new class_2960("minecraft", "dimension"), id); }

    @Override public MinecraftServer method_8503() { return server; }
    @Override public class_269 method_8428() { return server.method_3845(); }
    public ChunkManager method_14178() { return chunkManager; }
    public class_18.Manager method_17983() { return persistentStates; }
    @Override public boolean method_8393(int chunkX, int chunkZ) { return chunkManager.isLoaded(chunkX, chunkZ); }
    @Override public List<class_3222> method_18456() { return players; }
    public Iterable<class_1297> method_27909() { return new ArrayList<>(entities.values()); }
    public class_1297 method_14190(UUID uuid) {
        for (class_1297 e : entities.values()) if (e.method_5667().equals(uuid)) return e;
        return null;
    }

    @Override public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5628()) || method_14190(entity.method_5667()) != null) return false;
        entity.setWorld(this);
        addEntity(entity);
        return true;
    }
    public void onPlayerConnected(class_3222 player) {
        player.setWorld(this);
        players.add(player);
        addEntity(player);
    }
    private void addEntity(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
        chunkManager.field_17254.loadEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }
    public void removeEntity(class_1297 entity, class_1297.class_5529 reason) {
        entity.remove(reason);
        unload(entity);
    }
    private void unload(class_1297 entity) {
        if (entities.remove(entity.method_5628()) == null) return;
        if (entity instanceof class_3222 player) players.remove(player);
        chunkManager.field_17254.unloadEntity(entity);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    public void tick() {
        time++;
        // Time of day advances every tick here whatever the daylight-cycle game rule says, while
        // Minecraft advances it only while that rule is on.
        timeOfDay++;
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            if (entity.method_31481() || entity.method_5765()) continue;
            class_1923 chunk = entity.method_31476();
            if (!method_8393(chunk.field_9181, chunk.field_9180)) continue;
            method_18762(entity);
        }
        for (class_1297 entity : new ArrayList<>(entities.values())) if (entity.method_31481()) unload(entity);
        chunkManager.field_17254.tick();
    }
    public void method_18762(class_1297 entity) { tickEntity(entity, this::method_18763); }
    public void method_18763(class_1297 vehicle, class_1297 passenger) { tickPassenger(vehicle, passenger, this::method_18763); }

    @Override protected void onBlockChanged(class_2338 pos, class_2680 state) {
        // Each changed block goes to every player in this world whatever the distance, while
        // Minecraft sends it only to players watching that chunk.
        for (class_3222 player : players) player.field_13987.method_14364(new class_2626(pos, state));
    }
    @Override public void method_8421(class_1297 entity, byte status) {
        class_3898.class_3208 tracker = chunkManager.field_17254.field_18242.get(entity.method_5628());
        if (tracker != null) tracker.sendToSelfAndOthers(new class_2663(entity, status));
    }
    @Override public void method_8465(class_1657 except, double x, double y, double z, class_6880<class_3414> sound,
                                      class_3419 category, float volume, float pitch, long seed) {
        double range = 16.0 * Math.max(1.0F, volume);
        for (class_3222 player : players) {
            if (player != except && player.method_5649(x, y, z) < range * range) {
                player.field_13987.method_14364(new class_2767(sound, category, x, y, z, volume, pitch, seed));
            }
        }
    }
    @Override public void method_8449(class_1657 except, class_1297 entity, class_6880<class_3414> sound, class_3419 category,
                                      float volume, float pitch, long seed) {
        double range = 16.0 * Math.max(1.0F, volume);
        for (class_3222 player : players) {
            if (player != except && player.method_5858(entity) < range * range) {
                player.field_13987.method_14364(new class_2765(sound, category, entity, volume, pitch, seed));
            }
        }
    }
    /** What players near a world event are sent. */
    public record WorldEventPacket(int eventId, class_2338 pos, int data) implements class_2596<class_2602> { }
    /** What players near a cracking block are sent; a stage outside 0-9 clears the crack. */
    public record BlockBreakingProgressPacket(int entityId, class_2338 pos, int progress) implements class_2596<class_2602> { }
    public void method_8444(class_1657 except, int eventId, class_2338 pos, int data) {
        for (class_3222 player : players) {
            if (player != except && player.method_5649(pos.method_10263(), pos.method_10264(), pos.method_10260()) < 64 * 64) {
                player.field_13987.method_14364(new WorldEventPacket(eventId, pos, data));
            }
        }
    }
    /**
     * An empty body: game events reach no listener here, unlike Minecraft, which dispatches them
     * to nearby listeners such as sculk sensors.
     */
    public void method_32888(class_5712 event, class_243 pos, class_5712.class_7397 emitter) { }
    public void emitGameEvent(class_1297 entity, class_5712 event, class_243 pos) {
        method_32888(event, pos, new class_5712.class_7397(entity, null));
    }
    /** Shows block-cracking progress by breaker id to players near it (a stage outside 0-9 clears it). */
    public void method_8517(int entityId, class_2338 pos, int progress) {
        for (class_3222 player : players) {
            if (player.method_5628() != entityId && player.method_5649(pos.method_10263(), pos.method_10264(), pos.method_10260()) < 32 * 32) {
                player.field_13987.method_14364(new BlockBreakingProgressPacket(entityId, pos, progress));
            }
        }
    }
}
