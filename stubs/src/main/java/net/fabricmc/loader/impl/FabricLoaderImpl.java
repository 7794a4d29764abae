// Stand-in for Fabric Loader's loader: finds fabric.mod.json on the class path, answers isModLoaded for the
// mods present and the optional integrations switched on, and runs the main/client/voicechat entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.MixinAgent;
import net.fabricmc.loader.impl.launch.TmaMixinService;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_7923;

public final class FabricLoaderImpl implements FabricLoader {
    /** The optional integrations whose stand-ins ship with the host; off unless switched on. */
    public static final List<String> OPTIONAL_MODS = List.of("voicechat", "hardcorerevival", "styled-nicknames", "player-locator-plus");
    /** What the host itself provides. */
    private static final List<String> HOST_MODS = List.of("minecraft", "java", "fabricloader", "fabric-api", "apoli");
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<JsonObject> mods = new ArrayList<>();
    private final Set<String> loaded = new LinkedHashSet<>(HOST_MODS);
    private final Map<String, List<Object>> entrypoints = new HashMap<>();
    private boolean mainDone;
    private boolean clientDone;

    private FabricLoaderImpl() {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    mods.add(mod);
                    loaded.add(mod.get("id").getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String id : System.getProperty("tma.mods", "").split(",")) {
            if (!id.isBlank()) switchOn(id.trim());
        }
    }

    /** Switches on an optional integration ("all" for every one); do it before the mod first asks. */
    public synchronized void switchOn(String id) {
        if (id.equals("all")) loaded.addAll(OPTIONAL_MODS);
        else if (OPTIONAL_MODS.contains(id)) loaded.add(id);
        else throw new IllegalArgumentException("no stand-in for optional mod " + id + "; known: " + OPTIONAL_MODS);
    }

    @Override
    public synchronized boolean isModLoaded(String id) {
        return loaded.contains(id);
    }

    /**
     * Starts the mods: checks their dependencies, then calls every "main" entrypoint, and every "client" one when
     * {@code client} is set; with voicechat switched on the "voicechat" plugins are created for the voice chat
     * stand-in to pick up through getEntrypoints. Repeated calls only do what has not been done yet.
     */
    public synchronized void boot(boolean client, String... optionalMods) {
        if (!MixinAgent.isActive()) {
            throw new IllegalStateException("mixins not applied: start the JVM with -javaagent:<stubs jar>");
        }
        if (client && !TmaMixinService.isClient()) {
            throw new IllegalStateException("client mixins not applied: start the JVM with -Dtma.side=client");
        }
        for (String id : optionalMods) switchOn(id);
        for (JsonObject mod : mods) {
            if (!mod.has("depends")) continue;
            for (String dep : mod.getAsJsonObject("depends").keySet()) {
                if (!loaded.contains(dep)) throw new IllegalStateException(mod.get("id").getAsString() + " needs mod " + dep);
            }
        }
        if (!mainDone) {
            mainDone = true;
            net.minecraft.Bootstrap.initialize();
            for (ModInitializer init : getEntrypoints("main", ModInitializer.class)) init.onInitialize();
            for (class_2378<?> registry : class_7923.registries()) ((class_2370<?>) registry).freeze();
        }
        if (client && !clientDone) {
            clientDone = true;
            for (ClientModInitializer init : getEntrypoints("client", ClientModInitializer.class)) init.onInitializeClient();
        }
        if (loaded.contains("voicechat")) getEntrypoints("voicechat", Object.class);
    }

    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<Object> created = entrypoints.get(key);
        if (created == null) {
            created = new ArrayList<>();
            for (JsonObject mod : mods) {
                JsonElement list = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints").get(key) : null;
                if (list == null) continue;
                for (JsonElement e : list.getAsJsonArray()) {
                    String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                    try {
                        created.add(Class.forName(name, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException("cannot create entrypoint " + key + " " + name, ex);
                    }
                }
            }
            entrypoints.put(key, created);
        }
        List<T> out = new ArrayList<>();
        for (Object o : created) out.add(type.cast(o));
        return out;
    }

    /** Mixin config file -> id of the mod that names it, for this side. */
    public Map<String, String> mixinConfigs() {
        Map<String, String> out = new LinkedHashMap<>();
        for (JsonObject mod : mods) {
            if (!mod.has("mixins")) continue;
            for (JsonElement e : mod.getAsJsonArray("mixins")) {
                String env = e.isJsonObject() && e.getAsJsonObject().has("environment") ? e.getAsJsonObject().get("environment").getAsString() : "*";
                if (env.equals("*") || env.equals(TmaMixinService.isClient() ? "client" : "server")) {
                    out.put(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString(), mod.get("id").getAsString());
                }
            }
        }
        return out;
    }

    /** Loads every listed mixin's targets now, so each mixin is applied or fails, and returns the status. */
    public Map<String, String> applyAllMixins() {
        return MixinAgent.applyAll();
    }
}
