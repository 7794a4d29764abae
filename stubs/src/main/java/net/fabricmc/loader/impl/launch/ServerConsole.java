// Stand-in for the game's server launch: a console that boots the loader, starts a server with the named players
// and the given data pack folders, runs each line of standard input, ticks, and prints what the players were shown.
package net.fabricmc.loader.impl.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import de.maxhenkel.voicechat.VoiceServer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_2596;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_5894;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_7438;
import net.minecraft.class_7439;
import net.minecraft.server.MinecraftServer;

public final class ServerConsole {
    private static final String USAGE = """
        usage: ServerConsole [--datapack <folder>]... [--mods all|<id>,...] [--client] <player name>...
        Each input line runs, then the server ticks once:
          <command>            a console command (op level 4), with or without a leading /
          <name>: /<command>   that player runs a command (op level 4)
          <name>: <text>       that player chats
          #tick <n>            advance n ticks
          #packets <name>      list the other packets sent to that player since the last #packets
          #respawn <name>      that player respawns (after dying)
          #quit                stop the server (end of input does too)""";

    private final MinecraftServer server;
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    private final Map<class_3222, Integer> shown = new HashMap<>();
    private final Map<class_3222, Integer> listed = new HashMap<>();
    private class_310 client;

    private ServerConsole(List<Path> dataPacks, List<String> names, boolean startClient) {
        server = new MinecraftServer(dataPacks);
        server.setConsole(text -> System.out.println(text.getString()));
        server.start();
        // The first player is the host from before anyone joins, as in the game.
        if (startClient && !names.isEmpty()) server.setHostProfile(MinecraftServer.offlineProfile(names.get(0)));
        for (String name : names) players.put(name, server.createPlayer(name));
        if (FabricLoader.getInstance().isModLoaded("voicechat")) players.values().forEach(p -> VoiceServer.get().connect(p, true));
        if (startClient && !names.isEmpty()) client = class_310.start(players.get(names.get(0)));
        printShown();
    }

    public static void main(String[] args) throws IOException {
        List<Path> dataPacks = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> mods = new ArrayList<>();
        boolean startClient = false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--datapack") && i + 1 < args.length) dataPacks.add(Path.of(args[++i]));
            else if (arg.equals("--mods") && i + 1 < args.length) mods.addAll(List.of(args[++i].split(",")));
            else if (arg.equals("--client")) startClient = true;
            else if (arg.startsWith("-") || !arg.matches("\\w{1,16}")) {
                System.err.println(USAGE);
                System.exit(2);
            } else names.add(arg);
        }
        for (Path pack : dataPacks) {
            if (!Files.isDirectory(pack)) {
                System.err.println("not a data pack folder: " + pack);
                System.exit(2);
            }
        }
        FabricLoaderImpl.INSTANCE.boot(startClient, mods.toArray(String[]::new));
        ServerConsole console = new ServerConsole(dataPacks, names, startClient);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (echo) System.out.println("> " + line);
            if (!console.run(line.strip())) break;
        }
        console.server.stop();
        if (console.client != null) console.client.disconnect();
    }

    /** Runs one line; false when the console should stop. */
    private boolean run(String line) {
        try {
            int ticks = 1;
            String[] words = line.split("\\s+", 2);
            int colon = line.indexOf(": ");
            if (line.isEmpty()) {
                return true;
            } else if (words[0].equals("#quit")) {
                return false;
            } else if (words[0].equals("#tick")) {
                ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            } else if (words[0].equals("#packets")) {
                ticks = 0;
                listPackets(words.length > 1 ? players.get(words[1]) : null);
            } else if (words[0].equals("#respawn") && words.length > 1 && players.containsKey(words[1])) {
                class_3222 old = players.get(words[1]), fresh = server.method_3760().respawn(old);
                players.put(words[1], fresh);
                shown.put(fresh, shown.getOrDefault(old, 0));
                listed.put(fresh, listed.getOrDefault(old, 0));
            } else if (colon > 0 && players.containsKey(line.substring(0, colon))) {
                players.get(line.substring(0, colon)).field_13987.onChatLine(line.substring(colon + 2));
            } else {
                server.runCommand(line.startsWith("/") ? line.substring(1) : line);
            }
            for (int i = 0; i < ticks; i++) {
                server.tick();
                if (client != null) client.tick();
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        }
        printShown();
        return true;
    }

    /** Prints, per player, the chat, action bar and title text sent since the last call. */
    private void printShown() {
        players.forEach((name, player) -> {
            List<class_2596<?>> sent = player.field_13987.getSentPackets();
            for (int i = Math.min(shown.getOrDefault(player, 0), sent.size()); i < sent.size(); i++) {
                String seen = seen(sent.get(i));
                if (seen != null) System.out.println("[" + name + "] " + seen);
            }
            shown.put(player, sent.size());
        });
    }

    private static String seen(class_2596<?> packet) {
        if (packet instanceof class_7439 p) return (p.comp_906() ? "action bar: " : "chat: ") + p.comp_763().getString();
        if (packet instanceof class_7438 p) return "chat: <" + p.comp_943().comp_923().getString() + "> "
                + (p.comp_1103() != null ? p.comp_1103().getString() : p.comp_1102().comp_1090());
        if (packet instanceof class_5894 p) return "action bar: " + p.method_34155().getString();
        if (packet instanceof class_5904 p) return "title: " + p.method_34192().getString();
        if (packet instanceof class_5903 p) return "subtitle: " + p.method_34190().getString();
        return null;
    }

    private void listPackets(class_3222 player) {
        if (player == null) {
            System.out.println("players: " + String.join(", ", players.keySet()));
            return;
        }
        List<class_2596<?>> sent = player.field_13987.getSentPackets();
        for (int i = Math.min(listed.getOrDefault(player, 0), sent.size()); i < sent.size(); i++) {
            if (seen(sent.get(i)) == null) System.out.println("  " + describe(sent.get(i)));
        }
        listed.put(player, sent.size());
    }

    /** A packet's class and fields, for reading by eye. */
    private static String describe(Object packet) {
        if (packet.getClass().isRecord()) return packet.toString();
        StringJoiner fields = new StringJoiner(", ", packet.getClass().getSimpleName() + "[", "]");
        for (Class<?> c = packet.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    fields.add(f.getName() + "=" + f.get(packet));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    fields.add(f.getName() + "=?");
                }
            }
        }
        return fields.toString();
    }
}
