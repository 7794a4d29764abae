/*
 * Registers a block action that applies a configured block action to blocks reached by a breadth
 * first flood from the target position. The action's lambda reads its fields and passes them to
 * find. It then applies block_action to each returned position, using the triggering direction.
 * The offsets method builds four fixed neighbor tables, and find picks one of them by the diagonal
 * and downward flags.
 */
package net.talsara.overgrown;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2694;
import net.minecraft.class_3532;
import net.talsara.TooManyAttributes;

import org.apache.commons.lang3.tuple.Triple;

/**
 * A block action that acts on every connected block matching a condition, starting at a given
 * position. Blocks connect through faces, or also through edges and corners when diagonal.
 */
public final class ConnectedBlocksAction {
	/**
	 * Passed, with 1, as the bounds for the configured limit before find receives it.
	 */
	private static final int MAX_LIMIT = 1024;

	/**
	 * Neighbor tables are built once. ALL has 26 offsets, LEVEL_AND_UP has 17 because it drops the
	 * y = -1 layer, FACES has 6 and FACES_NOT_DOWN has 5.
	 */
	private static final int[][] ALL = offsets(true, true);
	private static final int[][] LEVEL_AND_UP = offsets(true, false);
	private static final int[][] FACES = offsets(false, true);
	private static final int[][] FACES_NOT_DOWN = offsets(false, false);

	private ConnectedBlocksAction() {}

	public static void register() {
		ActionFactory<Triple<class_1937, class_2338, class_2350>> action = new ActionFactory<>(
				TooManyAttributes.id("connected_blocks"),
				new SerializableData()
						.add("block_action", ApoliDataTypes.BLOCK_ACTION)
						.add("block_condition", ApoliDataTypes.BLOCK_CONDITION, null)
						.add("neighbor_condition", ApoliDataTypes.BLOCK_CONDITION, null)
						.add("diagonal", SerializableDataTypes.BOOLEAN, true)
						.add("downward", SerializableDataTypes.BOOLEAN, true)
						.add("limit", SerializableDataTypes.INT, 64),
				(data, triple) -> {
					class_1937 world = triple.getLeft();
					Consumer<Triple<class_1937, class_2338, class_2350>> blockAction = data.get("block_action");
					// The start position is never in this list, so block_action reaches only the
					// blocks connected to it, each with the original direction from the triple.
					List<class_2338> positions = find(world, triple.getMiddle(), data.get("block_condition"),
							data.get("neighbor_condition"), data.getBoolean("diagonal"), data.getBoolean("downward"),
							class_3532.method_15340(data.getInt("limit"), 1, MAX_LIMIT));
					for (class_2338 pos : positions) {
						blockAction.accept(Triple.of(world, pos, triple.getRight()));
					}
				});
		class_2378.method_10230(ApoliRegistries.BLOCK_ACTION, action.getSerializerId(), action);
	}

	/**
	 * Breadth first search for every loaded, connected block matching the condition, starting
	 * at start (which itself is not included). With a neighbor condition, the result is empty
	 * unless some non-matching neighbor satisfied it.
	 */
	static List<class_2338> find(class_1937 world, class_2338 start, Predicate<class_2694> blockCondition,
							   Predicate<class_2694> neighborCondition, boolean diagonal,
							   boolean downward, int limit) {
		// For example, diagonal=false with downward=false picks FACES_NOT_DOWN, which holds the 4
		// sideways offsets and the one upward.
		int[][] offsets = diagonal ? (downward ? ALL : LEVEL_AND_UP) : (downward ? FACES : FACES_NOT_DOWN);
		// Without a block_condition, a neighbor counts as connected when method_27852 accepts this
		// value read from the start position.
		class_2248 targetType = world.method_8320(start).method_26204();
		boolean needNeighbor = neighborCondition != null;

		List<class_2338> found = new ArrayList<>();
		Set<Long> checked = new HashSet<>();
		ArrayDeque<class_2338> queue = new ArrayDeque<>();
		// Seeding checked with start keeps it from coming back as a neighbor of its own neighbors,
		// which is why the result excludes it.
		checked.add(start.method_10063());
		queue.add(start);
		while (!queue.isEmpty()) {
			class_2338 current = queue.poll();
			for (int[] offset : offsets) {
				class_2338 neighbor = current.method_10069(offset[0], offset[1], offset[2]);
				// checked.add returns false on a repeat, so each position is examined at most
				// once. Positions failing method_8477 are also marked and are never retried.
				if (!checked.add(neighbor.method_10063()) || !world.method_8477(neighbor)) continue;

				class_2694 pos = new class_2694(world, neighbor, false);
				boolean connected = blockCondition != null ? blockCondition.test(pos)
						: world.method_8320(neighbor).method_27852(targetType);
				if (connected) {
					found.add(neighbor);
					// Stops at the limit and leaves the rest of the queue unexplored. For example,
					// limit 64 returns on the 64th match, or returns an empty list if no neighbor
					// has met the neighbor condition by then.
					if (found.size() >= limit) return needNeighbor ? List.of() : found;
					queue.add(neighbor);
				} else if (needNeighbor && neighborCondition.test(pos)) {
					needNeighbor = false;
				}
			}
		}
		return needNeighbor ? List.of() : found;
	}

	private static int[][] offsets(boolean diagonal, boolean downward) {
		List<int[]> offsets = new ArrayList<>(26);
		int minY = downward ? -1 : 0;
		for (int y = minY; y <= 1; y++) {
			for (int x = -1; x <= 1; x++) {
				for (int z = -1; z <= 1; z++) {
					// moved counts the non-zero axes: 1 is a face, 2 an edge and 3 a corner. The
					// origin is skipped, and the non-diagonal tables keep only faces.
					int moved = (x != 0 ? 1 : 0) + (y != 0 ? 1 : 0) + (z != 0 ? 1 : 0);
					if (moved == 0 || (!diagonal && moved > 1)) continue;
					offsets.add(new int[]{x, y, z});
				}
			}
		}
		return offsets.toArray(new int[0][]);
	}
}
