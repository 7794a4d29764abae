package net.talsara.power;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_3218;
import net.talsara.TooManyAttributes;
import net.talsara.tracking.BlockCrackTracker;
import net.talsara.tracking.FakeBlockTracker;
import net.talsara.tracking.ZoneTracker;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Block actions. An action is fired with a {@code Triple<level, blockPos, direction>} and only
 * does anything on a server level.
 *
 * <ul>
 *   <li>{@code too-many-attributes:play_block_crack} — starts a block crack animation on the
 *       targeted block through {@link BlockCrackTracker}:
 *       <pre>
 *   "action": {
 *     "type": "too-many-attributes:play_block_crack",
 *     "duration": 40,
 *     "on_finish": "clear",
 *     "drop_items": true,
 *     "clear": false
 *   }</pre>
 *       Flat fields: {@code duration} (default {@code 20}, ticks), {@code on_finish}
 *       (default {@code clear}), {@code drop_items} (default {@code true}), and {@code clear}
 *       (default {@code false}; when {@code true}, stops the animation on the targeted block and
 *       ignores the other fields).</li>
 *   <li>{@code too-many-attributes:set_fake_block} — places a fake block through
 *       {@link FakeBlockTracker}:
 *       <pre>
 *   "action": {
 *     "type": "too-many-attributes:set_fake_block",
 *     "block": "minecraft:air",
 *     "recheck": true,
 *     "duration": 0
 *   }</pre>
 *       Fields: {@code block} (required block state), {@code viewer_condition} (optional entity
 *       condition, default {@code null}), {@code recheck} (default {@code true}) and
 *       {@code duration} (default {@code 0}, ticks).</li>
 *   <li>{@code too-many-attributes:clear_fake_block} — reverts one fake block (no fields).</li>
 *   <li>{@code too-many-attributes:zone} — runs {@code block_action} on each position of a
 *       {@link ZoneShape} anchored at the targeted position, optionally filtered by
 *       {@code block_condition}, spread over ticks through {@link ZoneTracker}.
 *       Fields: the shape's fields, {@code block_action} (required), {@code block_condition}
 *       (optional), {@code limit} (default {@code 4096}), {@code per_tick} (default
 *       {@code 1024}).</li>
 * </ul>
 *
 * <p>Registered in {@link ApoliRegistries#BLOCK_ACTION}.
 */
public final class TmaBlockActions {

    /**
     * on_finish is parsed into BlockCrackTracker.OnFinish constants, and CLEAR is used when the
     * field is absent.
     */
    private static final SerializableDataType<BlockCrackTracker.OnFinish> ON_FINISH =
            SerializableDataType.enumValue(BlockCrackTracker.OnFinish.class);

    private TmaBlockActions() {
    }

    public static void register() {
        register(new ActionFactory<Triple<class_1937, class_2338, class_2350>>(TooManyAttributes.id("play_block_crack"),
            new SerializableData()
                .add("duration", SerializableDataTypes.INT, 20)
                .add("on_finish", ON_FINISH, BlockCrackTracker.OnFinish.CLEAR)
                .add("drop_items", SerializableDataTypes.BOOLEAN, true)
                .add("clear", SerializableDataTypes.BOOLEAN, false),
            (data, info) -> {
                // On non-server levels the action returns before reading any field.
                if (!(info.getLeft() instanceof class_3218 level)) return;
                class_2338 pos = info.getMiddle();
                // clear takes precedence: duration, on_finish and drop_items are ignored when it
                // is true.
                if (data.getBoolean("clear")) {
                    BlockCrackTracker.stop(level, pos);
                } else {
                    BlockCrackTracker.start(level, pos, data.getInt("duration"),
                        data.get("on_finish"), data.getBoolean("drop_items"));
                }
            }
        ));
        registerFakeBlocks();
        register(new ActionFactory<Triple<class_1937, class_2338, class_2350>>(TooManyAttributes.id("zone"),
            zoneData(),
            (data, info) -> {
                if (!(info.getLeft() instanceof class_3218 level)) return;
                // limit bounds the generated position list, while per_tick is only passed on to
                // ZoneTracker. The direction from the triple is passed through unchanged.
                runZone(data, level, ZoneShape.positions(data, info.getMiddle(), null,
                    data.getInt("limit")), info.getRight());
            }
        ));
    }

    /** Data shape of the {@code zone} action. */
    static SerializableData zoneData() {
        // The zone fields extend ZoneShape.data(), so the single data instance holds both the
        // shape fields that positions reads and the action fields that runZone reads.
        return ZoneShape.data()
            .add("block_action", ApoliDataTypes.BLOCK_ACTION)
            .add("block_condition", ApoliDataTypes.BLOCK_CONDITION, null)
            .add("limit", SerializableDataTypes.INT, 4096)
            .add("per_tick", SerializableDataTypes.INT, 1024);
    }

    /** Hands a computed position list to {@link ZoneTracker}. */
    static void runZone(SerializableData.Instance data, class_3218 level,
                        List<class_2338> positions, class_2350 dir) {
        // data must come from zoneData(), because block_action, block_condition and per_tick are
        // read from it here.
        ZoneTracker.run(level, positions, dir, data.get("block_action"),
            data.get("block_condition"), data.getInt("per_tick"));
    }

    private static void registerFakeBlocks() {
        register(new ActionFactory<Triple<class_1937, class_2338, class_2350>>(
                TooManyAttributes.id("set_fake_block"),
            new SerializableData()
                .add("block", SerializableDataTypes.BLOCK_STATE)
                .add("viewer_condition", ApoliDataTypes.ENTITY_CONDITION, null)
                .add("recheck", SerializableDataTypes.BOOLEAN, true)
                .add("duration", SerializableDataTypes.INT, 0),
            (data, info) -> {
                if (!(info.getLeft() instanceof class_3218 level)) return;
                // Three arguments are always null. Only block, viewer_condition, recheck and
                // duration come from the JSON.
                FakeBlockTracker.place(level, info.getMiddle(), data.get("block"), null, null,
                    data.get("viewer_condition"), null, data.getBoolean("recheck"),
                    data.getInt("duration"));
            }
        ));
        register(new ActionFactory<Triple<class_1937, class_2338, class_2350>>(
                TooManyAttributes.id("clear_fake_block"),
            new SerializableData(),
            (data, info) -> {
                if (!(info.getLeft() instanceof class_3218 level)) return;
                // This has no fields and acts only on the targeted position.
                FakeBlockTracker.clear(level, info.getMiddle());
            }
        ));
    }

    /**
     * Each factory is registered under its own serializer id, so two factories sharing an id would
     * collide.
     */
    private static void register(ActionFactory<Triple<class_1937, class_2338, class_2350>> factory) {
        class_2378.method_10230(ApoliRegistries.BLOCK_ACTION, factory.getSerializerId(), factory);
    }
}
