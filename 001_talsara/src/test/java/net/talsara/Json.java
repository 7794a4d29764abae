package net.talsara;

import com.google.gson.JsonParser;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Types read from JSON (single quotes stand for double quotes) through Apoli's registries, and a server with the "act"
 * data pack. The block action act:mark records the positions it runs on in MARKED.
 */
public final class Json {
    public static final List<class_2338> MARKED = new ArrayList<>();

    static {
        class_2960 mark = new class_2960("act", "mark");
        class_2378.method_10230(ApoliRegistries.BLOCK_ACTION, mark,
                new ActionFactory<Triple<class_1937, class_2338, class_2350>>(mark, new SerializableData(),
                        (data, block) -> MARKED.add(block.getMiddle())));
    }

    private Json() {}

    /** The mod booted (with its client side), a started server with the "act" data pack; MARKED is cleared. */
    public static MinecraftServer start() {
        FabricLoaderImpl.INSTANCE.boot(true);
        MARKED.clear();
        MinecraftServer server = new MinecraftServer(List.of(Path.of("src/test/resources/datapacks/act")));
        server.start();
        return server;
    }

    private static com.google.gson.JsonElement parse(String json) {
        return JsonParser.parseString(json.replace('\'', '"'));
    }

    public static Consumer<class_1297> action(String json) {
        return ApoliDataTypes.ENTITY_ACTION.read(parse(json));
    }

    public static Consumer<class_3545<class_1297, class_1297>> bientity(String json) {
        return ApoliDataTypes.BIENTITY_ACTION.read(parse(json));
    }

    public static Consumer<Triple<class_1937, class_2338, class_2350>> block(String json) {
        return ApoliDataTypes.BLOCK_ACTION.read(parse(json));
    }

    public static Predicate<class_1297> condition(String json) {
        return ApoliDataTypes.ENTITY_CONDITION.read(parse(json));
    }

    /** A registry entry (block state, sound...) read from its id. */
    public static <T> T read(SerializableDataType<T> type, String id) {
        return type.read(new com.google.gson.JsonPrimitive(id));
    }

    public static class_2680 state(String id) {
        return read(SerializableDataTypes.BLOCK_STATE, id);
    }

    /** A mob of the type added to the player's world, dx blocks east of them. */
    public static <T extends class_1308> T mob(class_1299<T> type, class_3222 near, double dx) {
        T mob = type.method_5883(near.method_37908());
        mob.method_5814(near.method_23317() + dx, near.method_23318(), near.method_23321());
        near.method_37908().method_8649(mob);
        return mob;
    }

    /** Runs the block action at the position in the server's overworld, facing up. */
    public static void runAt(MinecraftServer server, String json, int x, int y, int z) {
        block(json).accept(Triple.of(server.method_30002(), new class_2338(x, y, z), class_2350.field_11036));
    }
}
