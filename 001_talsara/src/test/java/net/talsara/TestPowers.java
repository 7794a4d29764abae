package net.talsara;

import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonElement;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;

/**
 * The test data packs "powers" and "sync" and the types they use besides the mod's: the entity and bientity action
 * test:log, which writes "tag who" or "tag who>target" to LOG, and the power test:lossy, whose field reads back fewer
 * bytes than it writes.
 */
public final class TestPowers {
    public static final List<String> LOG = new ArrayList<>();

    static {
        class_2960 log = new class_2960("test", "log");
        SerializableData tag = new SerializableData().add("tag", SerializableDataTypes.STRING);
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, log, new ActionFactory<class_1297>(log, tag,
                (data, entity) -> LOG.add(data.getString("tag") + " " + who(entity))));
        class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, log, new ActionFactory<class_3545<class_1297, class_1297>>(log, tag,
                (data, pair) -> LOG.add(data.getString("tag") + " " + who(pair.method_15442()) + ">" + who(pair.method_15441()))));
        class_2960 lossy = new class_2960("test", "lossy");
        SerializableDataType<Integer> count = new SerializableDataType<>(Integer.class, (buf, value) -> buf.writeInt(value),
                buf -> (int) buf.readByte(), JsonElement::getAsInt);
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, lossy, new PowerFactory<Power>(lossy,
                new SerializableData().add("count", count), data -> (type, entity) -> new Power(type, entity)));
    }

    private TestPowers() {}

    /** A player's name, or a mob's type. */
    public static String who(class_1297 entity) {
        return entity.method_5476().getString();
    }

    /** The mod booted, and a started server with the "powers" data pack and any others named. */
    public static MinecraftServer start(String... packs) {
        FabricLoaderImpl.INSTANCE.boot(false);
        LOG.clear();
        MinecraftServer server = new MinecraftServer(Stream.concat(Stream.of("powers"), Stream.of(packs))
                .map(pack -> Path.of("src/test/resources/datapacks", pack)).toList());
        server.start();
        return server;
    }

    /** Grants the power to the entity through /power. */
    public static void grant(MinecraftServer server, class_1297 entity, String power) {
        if (server.runCommand("power grant " + entity.method_5667() + " " + power) != 1) throw new AssertionError("not granted: " + power);
    }
}
