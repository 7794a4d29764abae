// Stand-in for Minecraft's MinecraftServer: worlds, players, game rules, scoreboard, commands, data packs and the tick loop.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5350;
import net.minecraft.class_7157;

public class MinecraftServer implements class_2165, Executor {
    /** Profiles of players seen by this server, by name. */
    public static final class UserCache {
        private final Map<String, GameProfile> byName = new LinkedHashMap<>();
        public Optional<GameProfile> method_14515(String name) { return Optional.ofNullable(byName.get(name.toLowerCase())); }
        public void add(GameProfile profile) { byName.put(profile.getName().toLowerCase(), profile); }
    }

    static {
        net.minecraft.Bootstrap.initialize();
    }

    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_1928 gameRules = new class_1928();
    private final class_2995 scoreboard = new class_2995(this);
    private final UserCache userCache = new UserCache();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final List<Path> dataPacks = new ArrayList<>();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_2170 commandManager = new class_2170(class_2170.class_5364.ALL, new class_7157());
    private class_3300 resourceManager;
    private Consumer<class_2561> console = message -> { };
    private GameProfile hostProfile;
    private int ticks;
    private int difficulty = 2;
    /**
     * Every created player gets this level; a real server gives level 0 to players who are not
     * operators.
     */
    private int defaultPermissionLevel = 4;
    private boolean flightKick = true;

    public MinecraftServer() {
        createWorld(new class_2960("minecraft", "overworld"));
        createWorld(new class_2960("minecraft", "the_nether"));
    }
    public MinecraftServer(Collection<Path> dataPacks) {
        this();
        this.dataPacks.addAll(dataPacks);
    }

    public class_3218 createWorld(class_2960 id) {
        class_3218 world = new class_3218(this, class_3218.key(id));
        worlds.put(world.method_27983(), world);
        return world;
    }
    public class_3218 method_30002() { return worlds.values().iterator().next(); }
    public Iterable<class_3218> method_3738() { return new ArrayList<>(worlds.values()); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_3324 method_3760() { return playerManager; }
    public class_1928 method_3767() { return gameRules; }
    public class_2995 method_3845() { return scoreboard; }
    public class_2170 method_3734() { return commandManager; }
    public int method_3780() { return ticks; }
    public boolean method_18854() { return Thread.currentThread() == thread; }
    public UserCache method_3793() { return userCache; }
    public UserCache getUserCache() { return userCache; }
    public MinecraftSessionService method_3844() { return sessionService; }
    /**
     * Matches on ids; the integrated server matches host names ignoring case, and a dedicated
     * server has no host.
     */
    public boolean method_19466(GameProfile profile) { return hostProfile != null && hostProfile.getId().equals(profile.getId()); }
    public void setHostProfile(GameProfile profile) { hostProfile = profile; }
    public int getDifficulty() { return difficulty; }
    public boolean isFlightKickEnabled() { return flightKick; }

    /** Console output: every message broadcast to players and every command feedback sent to the console. */
    public void setConsole(Consumer<class_2561> console) { this.console = console; }
    public void sendMessage(class_2561 message) { console.accept(message); }
    @Override public void sendSystemMessage(class_2561 message) { console.accept(message); }
    public class_2168 getCommandSource() {
        class_3218 world = method_30002();
        // A fixed spot near the origin, where the real source sits at the overworld spawn.
        return new class_2168(this, new class_243(0.5, class_1937.GROUND_Y, 0.5), new class_241(0, 0), world, 4,
                class_2561.method_43470("Server"), this, null);
    }
    public int runCommand(String command) { return commandManager.method_44252(getCommandSource(), command); }

    /** Loads the data packs, then reports the server started. */
    public void start() {
        loadResources();
        // SERVER_STARTING is never fired, though the real server fires it before SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }
    public void addDataPack(Path folder) { dataPacks.add(folder); }
    /**
     * Runs synchronously and fires no START_DATA_PACK_RELOAD; the real reload returns a future and
     * fires that event first.
     */
    public boolean reloadResources() {
        boolean success = loadResources();
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, resourceManager, success);
        return success;
    }
    private boolean loadResources() {
        resourceManager = new class_3300.Folders(class_3264.field_14190, dataPacks);
        Executor direct = Runnable::run;
        try {
            class_5350.method_29466(resourceManager, null, null, class_2170.class_5364.ALL, 2, direct, direct).join();
            return true;
        } catch (RuntimeException e) {
            sendMessage(class_2561.method_43470("Data pack reload failed: " + e));
            return false;
        }
    }

    /** Joins a player with this name (a name-based offline UUID) through the player manager. */
    public class_3222 createPlayer(String name) {
        class_3222 player = new class_3222(this, method_30002(), offlineProfile(name));
        player.setPermissionLevel(defaultPermissionLevel);
        playerManager.method_14570(new class_2535(), player);
        return player;
    }

    /** The profile a player of this name joins with: a name-based offline UUID. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** Runs the task on the server thread at the start of the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }
    /**
     * Fires only END_SERVER_TICK; the real server also fires START_SERVER_TICK before ticking.
     */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ticks++;
        for (class_3218 world : method_3738()) world.tick();
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) {
            if (!player.method_14239()) player.field_13987.method_18784();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
    public void tick(int count) { for (int i = 0; i < count; i++) tick(); }

    public void stop() {
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) {
            player.field_13987.disconnect(class_2561.method_43470("Server closed"));
        }
        for (class_3218 world : method_3738()) world.method_17983().save();
        // Fires no SERVER_STOPPING first, as the real server does before disconnecting players.
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
