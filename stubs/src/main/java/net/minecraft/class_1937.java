// Stand-in for Minecraft's World (class_1937): blocks (stone below y=64, air above), time, light, biome, difficulty, entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_8235 {
    /** The world's climate; only the temperature is kept. */
    public record Biome(class_2960 id, float temperature) {
        public float method_8712() { return temperature; }
    }
    public record LocalDifficulty(float method_5457) { }
    public static final class DimensionType {
        public int method_28531(long time) { return (int) (time / 24000L % 8L + 8L) % 8; }
    }

    public static final int GROUND_Y = 64;
    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final Map<Long, class_2680> blocks = new HashMap<>();
    private final Map<Long, Integer> light = new HashMap<>();
    private final Map<Long, Biome> biomes = new HashMap<>();
    private Biome defaultBiome = new Biome(new class_2960("minecraft", "plains"), 0.8F);
    private final DimensionType dimension = new DimensionType();
    private final RandomSource random = new RandomSource();
    protected final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    protected long time, timeOfDay;

    protected class_1937(class_5321<class_1937> key, boolean isClient) {
        this.key = key;
        this.field_9236 = isClient;
    }

    public boolean method_8608() { return field_9236; }
    public class_5321<class_1937> method_27983() { return key; }
    public abstract MinecraftServer method_8503();
    public abstract class_269 method_8428();
    public long method_8510() { return time; }
    public long method_8532() { return timeOfDay; }
    public void setTimeOfDay(long timeOfDay) { this.timeOfDay = timeOfDay; }
    public DimensionType method_8597() { return dimension; }
    public RandomSource method_8409() { return random; }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos.method_10063());
        if (state != null) return state;
        return (pos.method_10264() < GROUND_Y ? class_2248.STONE : class_2248.AIR).getDefaultState();
    }
    public class_2680.Fluid method_8316(class_2338 pos) { return method_8320(pos).getFluidState(); }
    public boolean method_8477(class_2338 pos) { return method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4); }
    /**
     * Every chunk counts as loaded here; Minecraft asks the chunk manager.
     */
    public boolean method_8393(int chunkX, int chunkZ) { return true; }
    public boolean setBlockState(class_2338 pos, class_2680 state) { return method_30092(pos, state, 3, 512); }
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) {
        if (method_8320(pos) == state) return false;
        blocks.put(pos.method_10063(), state);
        onBlockChanged(pos.method_10062(), state);
        return true;
    }
    protected void onBlockChanged(class_2338 pos, class_2680 state) { }
    public boolean method_22352(class_2338 pos, boolean drop) { return method_30093(pos, drop, null, 512); }
    public boolean method_30093(class_2338 pos, boolean drop, class_1297 breaker, int maxUpdateDepth) {
        // The drop flag and breaker are ignored and the block always becomes air; Minecraft drops
        // the block's items when asked and leaves its fluid in place, such as the water of a
        // waterlogged block.
        if (method_8320(pos).method_26215()) return false;
        return method_30092(pos, class_2248.AIR.getDefaultState(), 3, maxUpdateDepth);
    }

    public int method_22339(class_2338 pos) {
        Integer level = light.get(pos.method_10063());
        return level != null ? level : pos.method_10264() >= GROUND_Y ? 15 : 0;
    }
    public void setLight(class_2338 pos, int level) { light.put(pos.method_10063(), level); }
    public class_6880<Biome> method_23753(class_2338 pos) {
        Biome biome = biomes.getOrDefault(class_2338.method_49637(pos.method_10263(), 0, pos.method_10260()).method_10063(), defaultBiome);
        return class_6880.of(biome);
    }
    public void setBiome(class_2338 pos, Biome biome) { biomes.put(class_2338.method_49637(pos.method_10263(), 0, pos.method_10260()).method_10063(), biome); }
    public LocalDifficulty method_8404(class_2338 pos) {
        int difficulty = method_8503() == null ? 2 : method_8503().getDifficulty();
        // Minecraft's local difficulty uses time of day, not world time, and adds chunk inhabited
        // time and moon size; here normal difficulty (2) at time 792000 gives days 0.5, so 2 ×
        // 0.875 = 1.75.
        float days = Math.max(0.0F, Math.min(1.0F, (time - 72000.0F) / 1440000.0F));
        return new LocalDifficulty(difficulty == 0 ? 0.0F : difficulty * (0.75F + days * 0.25F));
    }

    public class_1297 getEntityById(int id) { return entities.get(id); }
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_1657 p) players.add(p);
        return players;
    }
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (e != except && !e.method_31481() && e.method_5829().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().intersects(box) && predicate.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }
    /**
     * Adds nothing and reports false; Minecraft's server world stores the entity, so here a bred
     * child never joins entities.
     */
    public boolean method_8649(class_1297 entity) { return false; }

    /** An entity's tick, then each passenger's through tickPassenger (each world names both steps for its mixins). */
    protected void tickEntity(class_1297 entity, BiConsumer<class_1297, class_1297> tickPassenger) {
        entity.method_22862();
        entity.field_6012++;
        entity.method_5773();
        for (class_1297 passenger : new ArrayList<>(entity.method_5685())) tickPassenger.accept(entity, passenger);
    }
    /** A passenger's tick while it still rides vehicle (else it dismounts), then its own passengers'. */
    protected void tickPassenger(class_1297 vehicle, class_1297 passenger, BiConsumer<class_1297, class_1297> tickPassenger) {
        if (passenger.method_31481() || passenger.method_5854() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.method_22862();
        passenger.field_6012++;
        passenger.tickRiding();
        for (class_1297 next : new ArrayList<>(passenger.method_5685())) tickPassenger.accept(passenger, next);
    }
    public void method_8421(class_1297 entity, byte status) { }
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_8465(except, x, y, z, class_7923.field_41172.method_47983(sound), category, volume, pitch, random.nextLong());
    }
    public void method_43129(class_1657 except, class_1297 entity, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_8449(except, entity, class_7923.field_41172.method_47983(sound), category, volume, pitch, random.nextLong());
    }
    public void method_8465(class_1657 except, double x, double y, double z, class_6880<class_3414> sound, class_3419 category,
                            float volume, float pitch, long seed) { }
    public void method_8449(class_1657 except, class_1297 entity, class_6880<class_3414> sound, class_3419 category,
                            float volume, float pitch, long seed) { }
}
