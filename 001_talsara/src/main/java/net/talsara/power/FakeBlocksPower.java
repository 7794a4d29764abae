/*
 * Projects ghost block states around its holder on the server. Every interval ticks, tick collects
 * packed positions from a cube scan filtered by block_condition and from fixed offsets, and maps
 * each one to the single configured state. It then works out which players may see them and hands
 * everything to FakeBlockTracker as this power's contribution, with a lifetime and the current
 * world time. Contributions are keyed on this power instance, which onRemoved and onLost pass to
 * withdraw.
 */
package net.talsara.power;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2694;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;
import net.talsara.tracking.FakeBlockTracker;

/**
 * Draws client-side ghost blocks around the power holder, contributing a projection
 * to the {@link FakeBlockTracker}.
 *
 * <p>The contribution is withdrawn when the power is removed or lost.
 */
public class FakeBlocksPower extends Power {

	/**
	 * Caps the scan radius; at 16 the cube holds 33 × 33 × 33 = 35,937 positions, each checked on
	 * every update.
	 */
	private static final int MAX_RADIUS = 16;
	private static final SerializableDataType<List<class_243>> OFFSETS =
			SerializableDataType.list(SerializableDataTypes.VECTOR);

	private final class_2680 block;
	private final Predicate<class_2694> blockCondition;
	private final int radius;
	private final List<class_243> offsets;
	private final boolean rotateWithFacing;
	private final boolean showToHolder;
	private final Predicate<class_3545<class_1297, class_1297>> viewerCondition;
	private final int interval;

	public FakeBlocksPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
		super(type, entity);
		this.block = data.get("block");
		this.blockCondition = data.get("block_condition");
		// Clamped to 0..MAX_RADIUS, so 0 scans only the holder's own block position and a
		// configured 40 becomes 16.
		this.radius = Math.min(MAX_RADIUS, Math.max(0, data.getInt("radius")));
		this.offsets = data.get("offsets");
		this.rotateWithFacing = data.getBoolean("rotate_with_facing");
		this.showToHolder = data.getBoolean("show_to_holder");
		this.viewerCondition = data.get("viewer_condition");
		// Kept at 1 or more so the modulo in tick never divides by zero; with 10, updates happen
		// on every tenth tick of the holder's tick counter.
		this.interval = Math.max(1, data.getInt("interval"));
	}

	public static PowerFactory<FakeBlocksPower> createFactory() {
		return new PowerFactory<>(TooManyAttributes.id("fake_blocks"),
				new SerializableData()
						.add("block", SerializableDataTypes.BLOCK_STATE)
						.add("block_condition", ApoliDataTypes.BLOCK_CONDITION, null)
						.add("radius", SerializableDataTypes.INT, 8)
						.add("offsets", OFFSETS, null)
						.add("rotate_with_facing", SerializableDataTypes.BOOLEAN, false)
						.add("show_to_holder", SerializableDataTypes.BOOLEAN, true)
						.add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
						.add("interval", SerializableDataTypes.INT, 10),
				data -> (type, entity) -> new FakeBlocksPower(type, entity, data)
		).allowCondition();
	}

	public static void register() {
		PowerFactory<FakeBlocksPower> factory = createFactory();
		class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
	}

	@Override
	public boolean shouldTick() {
		return true;
	}

	@Override
	public void tick() {
		// Runs only on a server world, and only when the entity's tick counter is a multiple of
		// interval.
		if (!(entity.method_37908() instanceof class_3218 world) || entity.field_6012 % interval != 0) {
			return;
		}
		// Keys are packed block positions, so a spot reached by both the scan and an offset is
		// stored once.
		Map<Long, class_2680> blocks = new HashMap<>();
		// Without block_condition no scan happens and only the offsets contribute.
		if (blockCondition != null) {
			class_2338 center = entity.method_24515();
			// One mutable position is reused for the whole scan; the map stores its packed long,
			// so moving it later leaves earlier keys intact.
			class_2338.class_2339 pos = new class_2338.class_2339();
			for (int x = -radius; x <= radius; x++) {
				for (int y = -radius; y <= radius; y++) {
					for (int z = -radius; z <= radius; z++) {
						pos.method_10103(center.method_10263() + x, center.method_10264() + y, center.method_10260() + z);
						// Positions that fail the world check are skipped before block_condition
						// is tested.
						if (world.method_8477(pos)
								&& blockCondition.test(new class_2694(world, pos, false))) {
							blocks.put(pos.method_10063(), block);
						}
					}
				}
			}
		}
		// Offsets are not limited by radius.
		if (offsets != null) {
			for (class_243 offset : offsets) {
				blocks.put(offsetPos(offset).method_10063(), block);
			}
		}
		// With the default interval of 10 the lifetime is 10 × 2 + 20 = 40 ticks.
		FakeBlockTracker.contribute(this, new FakeBlockTracker.Contribution(
				world.method_27983(),
				blocks,
				viewers(world),
				world.method_8510(),
				// Longer than any plausible gap between ticks, short enough to notice.
				interval * 2L + 20L
		));
	}

	/**
	 * Offset z points forward along the holder's facing and x to the side; y is never rotated.
	 * Facing south (0, 1) leaves the offset unchanged, while facing east (1, 0) turns (x = 1, z =
	 * 2) into worldX = 2, worldZ = -1.
	 */
	private class_2338 offsetPos(class_243 offset) {
		class_2338 base = entity.method_24515();
		if (!rotateWithFacing) {
			return base.method_10081(class_2338.method_49638(offset));
		}
		class_2350 facing = entity.method_5735();
		int forwardX = facing.method_10148();
		int forwardZ = facing.method_10165();
		double worldX = offset.field_1350 * forwardX + offset.field_1352 * forwardZ;
		double worldZ = offset.field_1350 * forwardZ - offset.field_1352 * forwardX;
		return base.method_10081(class_2338.method_49637(worldX, offset.field_1351, worldZ));
	}

	/**
	 * Gathers viewer UUIDs: the holder when show_to_holder is set and it is a server player, plus
	 * any other player in this world that passes viewer_condition as (player, holder). With
	 * show_to_holder off and no viewer_condition, the set is empty.
	 */
	private Set<UUID> viewers(class_3218 world) {
		Set<UUID> viewers = new HashSet<>();
		if (showToHolder && entity instanceof class_3222 player) {
			viewers.add(player.method_5667());
		}
		if (viewerCondition == null) {
			return viewers;
		}
		for (class_3222 player : world.method_18456()) {
			// Skipped so that show_to_holder alone decides whether the holder sees the blocks.
			if (player == entity) {
				continue;
			}
			if (viewerCondition.test(new class_3545<>(player, entity))) {
				viewers.add(player.method_5667());
			}
		}
		return viewers;
	}

	@Override
	public void onRemoved() {
		// Removal and loss both withdraw this instance's contribution from the tracker.
		FakeBlockTracker.withdraw(this);
	}

	@Override
	public void onLost() {
		FakeBlockTracker.withdraw(this);
	}
}
