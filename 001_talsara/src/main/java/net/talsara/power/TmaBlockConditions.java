package net.talsara.power;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.apoli.util.Comparison;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.stream.Stream;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2694;
import net.minecraft.class_8235;
import net.talsara.TooManyAttributes;

/**
 * Block conditions.
 *
 * <ul>
 *   <li>{@code too-many-attributes:redstone_power} — compares a redstone signal at the block.
 *       {@code mode} "received" (default): the strongest signal any neighbour delivers to the
 *       position. "strong": only the direct (strong) signal delivered to the position.
 *       "emitted": the signal the block itself emits. Flat fields {@code mode}
 *       (default {@code "received"}), {@code direction}
 *       (optional — restricts "emitted" to a single side; without it the strongest side counts;
 *       unused for the other modes), {@code comparison}, {@code compare_to}:
 *       <pre>
 *   "condition": {
 *     "type": "too-many-attributes:redstone_power",
 *     "mode": "emitted",
 *     "direction": "south",
 *     "comparison": "&gt;=",
 *     "compare_to": 8
 *   }</pre></li>
 * </ul>
 *
 * <p>Registered in {@link ApoliRegistries#BLOCK_CONDITION}.
 */
public final class TmaBlockConditions {

    /**
     * mode values parse into these constants, and RECEIVED is used when mode is absent.
     */
    public enum RedstoneMode { RECEIVED, STRONG, EMITTED }
    private static final SerializableDataType<RedstoneMode> REDSTONE_MODE =
        SerializableDataType.enumValue(RedstoneMode.class);

    private TmaBlockConditions() {
    }

    public static void register() {
        register(new ConditionFactory<class_2694>(TooManyAttributes.id("redstone_power"),
            new SerializableData()
                .add("mode", REDSTONE_MODE, RedstoneMode.RECEIVED)
                .add("direction", SerializableDataTypes.DIRECTION, null)
                .add("comparison", ApoliDataTypes.COMPARISON)
                .add("compare_to", SerializableDataTypes.INT),
            (data, block) -> ((Comparison) data.get("comparison")).compare(
                redstonePower(block.method_11679(), block.method_11683(), data.get("mode"),
                    data.get("direction")), data.getInt("compare_to"))
        ));
    }

    /**
     * only is read solely in EMITTED mode. Null there means the strongest side is taken.
     */
    public static int redstonePower(class_8235 level, class_2338 pos,
                                    RedstoneMode mode, class_2350 only) {
        return switch (mode) {
            // RECEIVED and STRONG query the position as a whole and never use a direction.
            case RECEIVED -> level.method_49804(pos);
            case STRONG -> level.method_49809(pos);
            // Signal emitted through the given side, or the strongest over all sides.
            case EMITTED -> only != null
                ? level.method_49808(pos, only.method_10153())
                : directions().map(d -> level.method_49808(pos, d)).max(Integer::compare).orElse(0);
        };
    }

    /**
     * A new stream is built on each call because a Stream can be consumed only once.
     */
    private static Stream<class_2350> directions() {
        return Stream.of(class_2350.values());
    }

    private static void register(ConditionFactory<class_2694> factory) {
        class_2378.method_10230(ApoliRegistries.BLOCK_CONDITION, factory.getSerializerId(), factory);
    }
}
