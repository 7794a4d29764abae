// Stand-in for Minecraft's MinecraftClient (class_310): the client of singleplayer, in the server's JVM.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class class_310 implements Executor {
    private static class_310 instance;
    public class_742 field_1724;
    public class_638 world;
    public final class_315 field_1690 = new class_315();
    public final class_757 field_1773 = new class_757();
    public final class_761 field_1769 = new class_761();
    public class_634 networkHandler;
    class_3222 serverPlayer;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() {
        return instance;
    }

    /** Starts the client on this thread and joins the in-process server as that player. */
    public static class_310 start(class_3222 player) {
        if (instance != null) instance.disconnect();
        instance = new class_310();
        instance.join(player);
        return instance;
    }

    private void join(class_3222 player) {
        serverPlayer = player;
        world = new class_638(player.method_37908());
        field_1724 = new class_742(world, player.method_7334());
        field_1724.method_5838(player.method_5628());
        field_1724.method_5808(player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455());
        world.addEntity(field_1724);
        networkHandler = new class_634(this, new class_2535(true));
        ClientPlayNetworking.connect(this, networkHandler, player);
        // A client started after the join first gets what the server already sent to its player.
        for (class_2596<?> packet : player.field_13987.getSentPackets()) networkHandler.onPacket(packet);
        player.field_13987.client = networkHandler;
    }

    /** Leaves the server: the world and player go away; the client thread still runs what was handed to it. */
    public void disconnect() {
        if (networkHandler == null) return;
        serverPlayer.field_13987.client = null;
        ClientPlayNetworking.disconnect(this, networkHandler);
        networkHandler = null;
        world = null;
        field_1724 = null;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** The camera follows the player. */
    public class_1297 method_1560() {
        return field_1724;
    }

    /** Runs the task on the client thread at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    public CompletableFuture<Void> method_19537(Runnable task) {
        return CompletableFuture.runAsync(task, this);
    }

    /** One client tick: queued tasks, the world's entities, then the end-of-tick event. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (world != null) world.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
