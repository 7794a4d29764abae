package net.talsara.command;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_3222;
import net.minecraft.class_7439;
import net.minecraft.server.MinecraftServer;

/** The mod booted and a server started with test data packs; console lines are kept for the asserts. */
final class TestServer implements AutoCloseable {
    final MinecraftServer server;
    private final List<String> console = new ArrayList<>();

    TestServer(String... packs) {
        FabricLoaderImpl.INSTANCE.boot(false);
        server = new MinecraftServer(Arrays.stream(packs).map(pack -> Path.of("src/test/resources/datapacks", pack)).toList());
        server.start();
        server.setConsole(text -> console.add(text.getString()));
    }

    /** Joins a player; the join message is left out of the console lines. */
    class_3222 join(String name) {
        class_3222 player = server.createPlayer(name);
        console.clear();
        return player;
    }

    int run(String command) {
        return server.runCommand(command);
    }

    int runAs(class_3222 player, String command) {
        return server.method_3734().method_44252(player.method_5671(), command);
    }

    /** The console lines since the last call. */
    List<String> console() {
        List<String> lines = List.copyOf(console);
        console.clear();
        return lines;
    }

    /** The chat (overlay false) or action bar (true) texts the player was sent. */
    static List<String> messages(class_3222 player, boolean overlay) {
        return player.field_13987.getSentPackets(class_7439.class).stream()
                .filter(message -> message.comp_906() == overlay).map(message -> message.comp_763().getString()).toList();
    }

    @Override
    public void close() {
        server.stop();
    }
}
