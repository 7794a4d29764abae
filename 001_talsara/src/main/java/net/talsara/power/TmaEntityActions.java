/*
 * Registers Apoli entity actions and one bi-entity action, most of which parse their data and hand
 * it to tracker classes, TmaRotation or TmaBlockActions. Each lambda reads its fields by name from
 * the SerializableData built beside it, so the names in a builder and in its lambda must agree.
 * The shared builders positionData and stepData supply coordinate and turning fields, which
 * blockPos and lookAt read back. Where relative_to is SELF, coordinates are offset by the
 * executor's method_19538 vector before use; WORLD leaves them as given.
 */
package net.talsara.power;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;
import net.talsara.tracking.BroadcastTracker;
import net.talsara.tracking.ChunkLoadTracker;
import net.talsara.tracking.DisguiseTracker;
import net.talsara.tracking.FakeBlockTracker;
import net.talsara.tracking.FakeEntityTracker;
import net.talsara.tracking.VibrationCooldownTracker;

/** Custom entity and bi-entity actions. */
public final class TmaEntityActions {
    private TmaEntityActions() {}

    public static void register() {
        // ticks goes to VibrationCooldownTracker without any range check.
        register(new ActionFactory<>(
                TooManyAttributes.id("set_vibration_cooldown"),
                new SerializableData().add("ticks", SerializableDataTypes.INT),
                (data, entity) -> VibrationCooldownTracker.set(entity, data.getInt("ticks"))));

        // item may be left null, in which case TmaItemCooldowns.resolve is given the slot, which
        // defaults to MAINHAND, to work from.
        register(new ActionFactory<>(
                TooManyAttributes.id("set_item_cooldown"),
                new SerializableData()
                        .add("item", SerializableDataTypes.ITEM, null)
                        .add("slot", VanillaSlot.DATA_TYPE, VanillaSlot.MAINHAND)
                        .add("ticks", SerializableDataTypes.INT),
                (data, entity) -> {
                    // Executors that are not class_1657 are ignored, and nothing is set when
                    // resolve returns null.
                    if (entity instanceof class_1657 player) {
                        class_1792 item = TmaItemCooldowns.resolve(
                                player, data.get("item"), data.get("slot"));
                        if (item != null) TmaItemCooldowns.set(player, item, data.getInt("ticks"));
                    }
                }));

        // Starts a broadcast voice for the executor, heard by listeners matching the condition.
        // A non-positive tick count never expires.
        register(new ActionFactory<>(
                TooManyAttributes.id("start_broadcast_voice"),
                new SerializableData()
                        .add("listeners", ApoliDataTypes.BIENTITY_CONDITION)
                        .add("ticks", SerializableDataTypes.INT, -1),
                (data, entity) -> {
                    int ticks = data.getInt("ticks");
                    var server = entity.method_5682();
                    // With no server the start time is taken as 0.
                    long now = server == null ? 0 : server.method_3780();
                    // Example: ticks 100 at server tick 5000 gives expiry 5100; the default -1, or
                    // 0, gives Long.MAX_VALUE.
                    long expiry = ticks <= 0 ? Long.MAX_VALUE : now + ticks;
                    BroadcastTracker.start(entity, data.get("listeners"), expiry);
                }));

        register(new ActionFactory<>(
                TooManyAttributes.id("stop_broadcast_voice"),
                new SerializableData(),
                (data, entity) -> BroadcastTracker.stop(entity)));

        // Turns the executor towards the given yaw and/or pitch.
        register(new ActionFactory<>(
                TooManyAttributes.id("set_rotation"),
                stepData()
                        .add("yaw", SerializableDataTypes.FLOAT, null)
                        .add("pitch", SerializableDataTypes.FLOAT, null)
                        .add("relative", SerializableDataTypes.BOOLEAN, false),
                (data, entity) -> {
                    // Either angle may be absent; a null reaches TmaRotation.turn unchanged, in
                    // relative mode too.
                    Float yaw = data.get("yaw");
                    Float pitch = data.get("pitch");
                    // Relative angles are added to the current facing.
                    if (data.getBoolean("relative")) {
                        // Example: a relative yaw of -30 on an entity whose method_36454 returns
                        // 90 gives a target yaw of 60.
                        yaw = yaw == null ? null : entity.method_36454() + yaw;
                        pitch = pitch == null ? null : entity.method_36455() + pitch;
                    }
                    // max_step defaults to null and min_step to 0 through stepData;
                    // TmaRotation.turn decides what they mean.
                    TmaRotation.turn(entity, yaw, pitch, data.get("max_step"), data.getFloat("min_step"));
                }));

        register(new ActionFactory<>(
                TooManyAttributes.id("look_at"),
                // Like the bi-entity look_at, but the target comes from data instead of from another entity.
                stepData()
                        .add("x", SerializableDataTypes.DOUBLE)
                        .add("y", SerializableDataTypes.DOUBLE)
                        .add("z", SerializableDataTypes.DOUBLE)
                        .add("relative_to", RELATIVE_TO, RelativeTo.WORLD),
                (data, entity) -> {
                    // x, y and z have no defaults here, unlike positionData, so all three must be
                    // given, and relative_to defaults to WORLD rather than SELF.
                    class_243 target = new class_243(
                            data.getDouble("x"), data.getDouble("y"), data.getDouble("z"));
                    if (data.get("relative_to") == RelativeTo.SELF) target = target.method_1019(entity.method_19538());
                    lookAt(entity, target, data);
                }));

        // Shares the look_at id with the entity action above; the two live in different
        // registries, so they do not clash.
        registerBiEntity(new ActionFactory<>(
                TooManyAttributes.id("look_at"),
                // Turns the actor towards the target entity.
                stepData()
                        .add("anchor", ANCHOR, Anchor.EYES),
                (data, pair) -> {
                    class_1297 target = pair.method_15441();
                    // The switch expression has no default branch, so a new Anchor constant will
                    // not compile until it gets a case here.
                    class_243 point = switch ((Anchor) data.get("anchor")) {
                        case EYES -> target.method_33571();
                        case FEET -> target.method_19538();
                        case CENTER -> target.method_5829().method_1005();
                    };
                    lookAt(pair.method_15442(), point, data);
                }));

        registerIllusions();
        registerFakeBlocks();
        registerChunkLoading();

        register(new ActionFactory<>(
                TooManyAttributes.id("zone"),
                TmaBlockActions.zoneData()
                        .add("rotate", SerializableDataTypes.BOOLEAN, false),
                (data, entity) -> {
                    // Zones run only when the executor's world is a class_3218; otherwise the
                    // action does nothing.
                    if (!(entity.method_37908() instanceof class_3218 level)) return;
                    // Without rotate, facing is null and ZoneShape.positions gets no orientation;
                    // limit comes from the fields added by TmaBlockActions.zoneData.
                    class_2350 facing = data.getBoolean("rotate") ? entity.method_5735() : null;
                    TmaBlockActions.runZone(data, level,
                            ZoneShape.positions(data, entity.method_24515(), facing, data.getInt("limit")),
                            class_2350.field_11036);
                }));
    }

    /** Fake entities and disguises. */
    private static void registerIllusions() {
        register(new ActionFactory<>(
                TooManyAttributes.id("spawn_fake_entity"),
                new SerializableData()
                        .add("entity_type", SerializableDataTypes.ENTITY_TYPE)
                        .add("x", SerializableDataTypes.DOUBLE, 0d)
                        .add("y", SerializableDataTypes.DOUBLE, 0d)
                        .add("z", SerializableDataTypes.DOUBLE, 0d)
                        .add("relative_to", RELATIVE_TO, RelativeTo.SELF)
                        .add("behavior", BEHAVIOR, null)
                        .add("lifetime", SerializableDataTypes.INT)
                        .add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
                        .add("recheck", SerializableDataTypes.BOOLEAN, true)
                        .add("id", SerializableDataTypes.INT, null)
                        .add("player", SerializableDataTypes.STRING, null)
                        .add("nbt", SerializableDataTypes.NBT, null),
                (data, entity) -> {
                    class_243 pos = new class_243(
                            data.getDouble("x"), data.getDouble("y"), data.getDouble("z"));
                    // Offsetting happens before the tracker call, so FakeEntityTracker.spawn
                    // always receives a finished position.
                    if (data.get("relative_to") == RelativeTo.SELF) pos = pos.method_1019(entity.method_19538());
                    // lifetime has no default and must be given; id, behavior, viewer_condition,
                    // player and nbt may each be null when passed on.
                    FakeEntityTracker.spawn(data.get("entity_type"), entity, pos,
                            data.get("behavior"), data.get("viewer_condition"), data.getBoolean("recheck"),
                            data.getInt("lifetime"), data.get("id"), data.get("player"), data.get("nbt"));
                }));

        register(new ActionFactory<>(
                TooManyAttributes.id("despawn_fake_entity"),
                // Without an id, despawns every fake entity owned by the executor.
                new SerializableData().add("id", SerializableDataTypes.INT, null),
                (data, entity) -> {
                    Integer id = data.get("id");
                    // Without an id, ownership is looked up by the executor's method_5667 value.
                    if (id == null) FakeEntityTracker.despawnAllOwnedBy(entity.method_5667());
                    else FakeEntityTracker.despawn(id);
                }));

        // duration defaults to 0 and recheck to true, as in the fake block action; DisguiseTracker
        // decides what a zero duration means.
        register(new ActionFactory<>(
                TooManyAttributes.id("disguise"),
                new SerializableData()
                        .add("entity_type", SerializableDataTypes.ENTITY_TYPE)
                        .add("duration", SerializableDataTypes.INT, 0)
                        .add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
                        .add("recheck", SerializableDataTypes.BOOLEAN, true),
                (data, entity) -> DisguiseTracker.disguise(entity, data.get("entity_type"),
                        data.get("viewer_condition"), data.getBoolean("recheck"), data.getInt("duration"))));

        register(new ActionFactory<>(
                TooManyAttributes.id("undisguise"),
                new SerializableData(),
                (data, entity) -> DisguiseTracker.undisguise(entity)));
    }

    /**
     * Both fake block actions go through positionData and blockPos, so set_fake_block and
     * clear_fake_block given the same data reach the same block.
     */
    private static void registerFakeBlocks() {
        register(new ActionFactory<>(
                TooManyAttributes.id("set_fake_block"),
                positionData()
                        .add("block", SerializableDataTypes.BLOCK_STATE)
                        .add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
                        .add("recheck", SerializableDataTypes.BOOLEAN, true)
                        .add("duration", SerializableDataTypes.INT, 0),
                (data, entity) -> {
                    // Needs a class_3218 world and returns silently otherwise.
                    if (!(entity.method_37908() instanceof class_3218 level)) return;
                    // The two null arguments leave those parameters of FakeBlockTracker.place
                    // unset for this action.
                    FakeBlockTracker.place(level, blockPos(data, entity), data.get("block"), entity,
                            data.get("viewer_condition"), null, null,
                            data.getBoolean("recheck"), data.getInt("duration"));
                }));

        register(new ActionFactory<>(
                TooManyAttributes.id("clear_fake_block"),
                positionData(),
                (data, entity) -> {
                    // Same world guard as set_fake_block.
                    if (!(entity.method_37908() instanceof class_3218 level)) return;
                    FakeBlockTracker.clear(level, blockPos(data, entity));
                }));
    }

    /** Chunk loading tied to the executor. */
    private static void registerChunkLoading() {
        // Loading started here and stopped below pair up through the fixed "action" string
        // together with the executor.
        register(new ActionFactory<>(
                TooManyAttributes.id("load_chunks"),
                new SerializableData()
                        .add("radius", SerializableDataTypes.INT, 1)
                        .add("duration", SerializableDataTypes.INT, 0),
                (data, entity) -> ChunkLoadTracker.start(entity, "action", data.getInt("radius"),
                        data.getInt("duration"))));

        register(new ActionFactory<>(
                TooManyAttributes.id("stop_loading_chunks"),
                new SerializableData(),
                (data, entity) -> ChunkLoadTracker.stop(entity.method_5667(), "action")));
    }

    /**
     * Every coordinate defaults to 0 and relative_to to SELF, so an action given no coordinates
     * works at the executor's own reference point.
     */
    private static SerializableData positionData() {
        return new SerializableData()
                .add("x", SerializableDataTypes.DOUBLE, 0d)
                .add("y", SerializableDataTypes.DOUBLE, 0d)
                .add("z", SerializableDataTypes.DOUBLE, 0d)
                .add("relative_to", RELATIVE_TO, RelativeTo.SELF);
    }

    /**
     * Reads the fields added by positionData and turns them into a block position.
     */
    private static class_2338 blockPos(SerializableData.Instance data, class_1297 entity) {
        class_243 pos = new class_243(
                data.getDouble("x"), data.getDouble("y"), data.getDouble("z"));
        if (data.get("relative_to") == RelativeTo.SELF) pos = pos.method_1019(entity.method_19538());
        // The offset is applied to the exact coordinates before method_49638 converts them, so
        // fractions add up first: x 0.6 on an executor at 0.5 becomes 1.1 before conversion.
        return class_2338.method_49638(pos);
    }

    /**
     * Static fields are initialised when the class loads, before register can be called, so the
     * builders above may use these despite their place in the file.
     */
    private static final SerializableDataType<FakeEntityTracker.Behavior> BEHAVIOR =
            SerializableDataType.enumValue(FakeEntityTracker.Behavior.class);

    public enum RelativeTo { WORLD, SELF }

    public enum Anchor { EYES, FEET, CENTER }

    private static final SerializableDataType<RelativeTo> RELATIVE_TO =
            SerializableDataType.enumValue(RelativeTo.class);
    private static final SerializableDataType<Anchor> ANCHOR =
            SerializableDataType.enumValue(Anchor.class);

    /**
     * Shared by set_rotation and both look_at actions; lookAt reads max_step and min_step back
     * from the same data.
     */
    private static SerializableData stepData() {
        return new SerializableData()
                .add("max_step", SerializableDataTypes.FLOAT, null)
                .add("min_step", SerializableDataTypes.FLOAT, 0f);
    }

    private static void lookAt(class_1297 entity, class_243 target, SerializableData.Instance data) {
        // Index 0 of the result is passed to turn as yaw and index 1 as pitch.
        float[] angles = TmaRotation.anglesTo(entity, target);
        TmaRotation.turn(entity, angles[0], angles[1], data.get("max_step"), data.getFloat("min_step"));
    }

    /**
     * Entity actions and bi-entity actions go to separate Apoli registries, so one id can be used
     * once in each.
     */
    private static void register(ActionFactory<class_1297> factory) {
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, factory.getSerializerId(), factory);
    }

    private static void registerBiEntity(ActionFactory<class_3545<class_1297, class_1297>> factory) {
        class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, factory.getSerializerId(), factory);
    }
}
