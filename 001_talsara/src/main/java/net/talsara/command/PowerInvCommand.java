/*
 * Reads, sets, clears, copies and moves item stacks, either in an entity's own slots or in a slot
 * of an InventoryPower container that an entity holds. Every single-slot subcommand resolves its
 * arguments through endpoint into an Endpoint that pairs the entity, a slot accessor and a
 * readable label. Writes go through Endpoint.set, which fails on a refused stack and otherwise
 * calls afterWrite. The arguments are named by prefix (target, from or to, plus _power and _slot)
 * by powerSlot and entitySlot, so endpoint and powerType can find them from the prefix alone.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.Dynamic3CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import io.github.apace100.apoli.command.PowerTypeArgumentType;
import io.github.apace100.apoli.power.InventoryPower;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.PowerTypeRegistry;

import java.util.function.UnaryOperator;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2240;
import net.minecraft.class_2287;
import net.minecraft.class_2300;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5630;
import net.minecraft.class_7157;
import net.minecraft.class_7923;

/**
 * {@code /tma powerinv} — manage the items in an {@code origins:inventory} power's container.
 *
 * <pre>
 * /tma powerinv get &lt;target&gt; &lt;power&gt; &lt;slot&gt;               slot contents (empty allowed)
 * /tma powerinv id &lt;target&gt; &lt;power&gt; &lt;slot&gt;                item id in the slot
 * /tma powerinv set &lt;target&gt; &lt;power&gt; &lt;slot&gt; &lt;item&gt; [&lt;count&gt;]
 * /tma powerinv clear &lt;target&gt; &lt;power&gt; &lt;slot&gt;             empty one slot
 * /tma powerinv clear &lt;target&gt; &lt;power&gt;                   empty the whole container
 * /tma powerinv copy|move entity &lt;entity&gt; &lt;slot&gt; entity &lt;entity&gt; &lt;slot&gt;                    inventory slot -&gt; inventory slot
 * /tma powerinv copy|move entity &lt;entity&gt; &lt;slot&gt; power &lt;entity&gt; &lt;power&gt; &lt;slot&gt;             inventory slot -&gt; power slot
 * /tma powerinv copy|move power &lt;entity&gt; &lt;power&gt; &lt;slot&gt; entity &lt;entity&gt; &lt;slot&gt;             power slot -&gt; inventory slot
 * /tma powerinv copy|move power &lt;entity&gt; &lt;power&gt; &lt;slot&gt; power &lt;entity&gt; &lt;power&gt; &lt;slot&gt;      power slot -&gt; power slot
 * </pre>
 *
 * <p>After every write to a player, the player's open screen handler sends its content updates.
 * A copy overwrites the destination; a move refuses a non-empty destination, writes a copy of the
 * source there and then empties the source.
 */
public final class PowerInvCommand {

	private static final DynamicCommandExceptionType UNKNOWN_POWER =
			new DynamicCommandExceptionType(id -> class_2561.method_43470("Unknown power: " + id));
	private static final Dynamic2CommandExceptionType MISSING_POWER =
			new Dynamic2CommandExceptionType((entity, id) -> class_2561.method_43470(entity + " doesn't have the power " + id));
	private static final DynamicCommandExceptionType NOT_INVENTORY =
			new DynamicCommandExceptionType(id -> class_2561.method_43470(id + " isn't an origins:inventory power"));
	/**
	 * The message shows the last valid index as size minus one. For a container of size 9 it reads
	 * "container.0 to container.8".
	 */
	private static final Dynamic3CommandExceptionType SLOT_OUT_OF_RANGE =
			new Dynamic3CommandExceptionType((slot, id, size) -> class_2561.method_43470(
					"Slot " + slot + " is outside " + id + ", which has slots container.0 to container." + ((Integer) size - 1)));
	private static final Dynamic2CommandExceptionType NO_SUCH_SLOT =
			new Dynamic2CommandExceptionType((entity, slot) -> class_2561.method_43470(entity + " has no slot " + slot));
	private static final SimpleCommandExceptionType SLOT_REJECTED =
			new SimpleCommandExceptionType(class_2561.method_43470("That item can't go in the destination slot"));
	/**
	 * Only move throws this, and it does so before any write happens.
	 */
	private static final SimpleCommandExceptionType DESTINATION_OCCUPIED =
			new SimpleCommandExceptionType(class_2561.method_43470("Destination slot isn't empty; move won't overwrite items"));

	private PowerInvCommand() {}

	/**
	 * set without a count uses 1, and the count argument's minimum of 1 rules out empty stacks.
	 * The clear branch is built inline because clearAll has no slot argument, but it keeps the
	 * target, target_power and target_slot names that endpoint and powerType expect.
	 */
	public static void register(CommandDispatcher<class_2168> dispatcher,
								class_7157 registryAccess) {
		dispatcher.register(class_2170.method_9247("tma").requires(source -> source.method_9259(2))
				.then(class_2170.method_9247("powerinv")
						.then(class_2170.method_9247("get").then(powerSlot("target", slot -> slot
								.executes(PowerInvCommand::get))))
						.then(class_2170.method_9247("id").then(powerSlot("target", slot -> slot
								.executes(PowerInvCommand::id))))
						.then(class_2170.method_9247("set").then(powerSlot("target", slot -> slot
								.then(class_2170.method_9244("item", class_2287.method_9776(registryAccess))
										.executes(ctx -> set(ctx, 1))
										.then(class_2170.method_9244("count", IntegerArgumentType.integer(1))
												.executes(ctx -> set(ctx, IntegerArgumentType.getInteger(ctx, "count"))))))))
						.then(class_2170.method_9247("clear")
								.then(class_2170.method_9244("target", class_2186.method_9309())
										.then(class_2170.method_9244("target_power", PowerTypeArgumentType.power())
												.executes(PowerInvCommand::clearAll)
												.then(class_2170.method_9244("target_slot", class_2240.method_9473())
														.executes(PowerInvCommand::clearOne)))))
						.then(transfer("copy", false))
						.then(transfer("move", true))));
	}

	// [prefix, prefix_power, prefix_slot]
	private static RequiredArgumentBuilder<class_2168, class_2300> powerSlot(
			String prefix, UnaryOperator<RequiredArgumentBuilder<class_2168, Integer>> slot) {
		// Returns the outer entity node. The slot callback decorates the innermost slot node, so
		// callers can attach an executes or further branches at the slot level.
		return class_2170.method_9244(prefix, class_2186.method_9309())
				.then(class_2170.method_9244(prefix + "_power", PowerTypeArgumentType.power())
						.then(slot.apply(class_2170.method_9244(prefix + "_slot", class_2240.method_9473()))));
	}

	// [prefix, prefix_slot]
	private static RequiredArgumentBuilder<class_2168, class_2300> entitySlot(
			String prefix, UnaryOperator<RequiredArgumentBuilder<class_2168, Integer>> slot) {
		// Works like powerSlot without the power argument. It produces the prefix and prefix_slot
		// names that endpoint reads when its power flag is false.
		return class_2170.method_9244(prefix, class_2186.method_9309())
				.then(slot.apply(class_2170.method_9244(prefix + "_slot", class_2240.method_9473())));
	}

	/**
	 * The first literal picks the source kind, and destinations adds both destination kinds. This
	 * gives four argument paths per verb, with fromPower, toPower and move fixed when the tree is
	 * built.
	 */
	private static LiteralArgumentBuilder<class_2168> transfer(String name, boolean move) {
		return class_2170.method_9247(name)
				.then(class_2170.method_9247("entity")
						.then(entitySlot("from", from -> destinations(from, false, move))))
				.then(class_2170.method_9247("power")
						.then(powerSlot("from", from -> destinations(from, true, move))));
	}

	/**
	 * The from node is the source's slot node, so the "entity" and "power" destination literals
	 * follow the source slot.
	 */
	private static RequiredArgumentBuilder<class_2168, Integer> destinations(
			RequiredArgumentBuilder<class_2168, Integer> from, boolean fromPower, boolean move) {
		return from
				.then(class_2170.method_9247("entity")
						.then(entitySlot("to", to -> to.executes(ctx -> transfer(ctx, fromPower, false, move)))))
				.then(class_2170.method_9247("power")
						.then(powerSlot("to", to -> to.executes(ctx -> transfer(ctx, fromPower, true, move)))));
	}

	// ---- One side of an inventory operation: an inventory slot or a power slot. ----

	private record Endpoint(class_1297 target, class_5630 access, String label) {

		class_1799 get() {
			return this.access.method_32327();
		}

		/**
		 * When the accessor returns false, SLOT_REJECTED is thrown and afterWrite is skipped, so a
		 * refused write triggers no update.
		 */
		void set(class_1799 stack) throws CommandSyntaxException {
			if (!this.access.method_32332(stack)) {
				throw SLOT_REJECTED.create();
			}

			afterWrite(this.target);
		}
	}

	// ---- Subcommands ----

	private static int get(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		// The result is the slot's stack count, and the message prints "empty" when the stack is
		// empty.
		Endpoint slot = endpoint(ctx, "target", true);
		class_1799 stack = slot.get();
		ctx.getSource().method_9226(() -> class_2561.method_43470(slot.label() + ": ")
				.method_10852(stack.method_7960() ? class_2561.method_43470("empty") : class_2561.method_43470(stack.method_7947() + " x ").method_10852(stack.method_7954())), false);
		return stack.method_7947();
	}

	private static int id(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		Endpoint slot = endpoint(ctx, "target", true);
		class_1799 stack = slot.get();
		// The message shows the item's registry identifier. The command result is the int that
		// method_10206 returns for the same item from the same registry.
		class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
		ctx.getSource().method_9226(() -> class_2561.method_43470(id.toString()), false);
		return class_7923.field_41178.method_10206(stack.method_7909());
	}

	private static int set(CommandContext<class_2168> ctx, int count) throws CommandSyntaxException {
		Endpoint slot = endpoint(ctx, "target", true);
		// The stack is built from the item argument with the requested count, and the message and
		// result both use that stack's count.
		class_1799 stack = class_2287.method_9777(ctx, "item").method_9781(count, false);
		slot.set(stack);
		ctx.getSource().method_9226(() -> class_2561.method_43470("Set " + slot.label() + " to "
				+ stack.method_7947() + " x ").method_10852(stack.method_7954()), true);
		return stack.method_7947();
	}

	private static int clearOne(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		Endpoint slot = endpoint(ctx, "target", true);
		// The count is read before clearing, so the result reports what the slot held.
		int removed = slot.get().method_7947();
		slot.set(class_1799.field_8037);
		ctx.getSource().method_9226(() -> class_2561.method_43470("Cleared " + slot.label()), true);
		return removed;
	}

	/**
	 * This resolves the entity and power directly instead of through endpoint, because there is no
	 * slot to check. It counts non-empty slots before method_5448, so the result is a number of
	 * stacks, not items. For example, a container with three occupied slots returns 3 whatever
	 * their sizes.
	 */
	private static int clearAll(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		class_1297 entity = class_2186.method_9313(ctx, "target");
		PowerType<?> type = powerType(ctx, "target");
		InventoryPower inventory = inventoryPower(entity, type);

		int removed = 0;
		for (int i = 0; i < inventory.method_5439(); i++) {
			if (!inventory.method_5438(i).method_7960()) {
				removed++;
			}
		}
		// This bypasses Endpoint.set, so afterWrite is called explicitly.
		inventory.method_5448();
		afterWrite(entity);

		int count = removed;
		ctx.getSource().method_9226(() -> class_2561.method_43470("Cleared " + count + " stack(s) from "
				+ entity.method_5476().getString() + "'s " + type.getIdentifier()), true);
		return count;
	}

	/**
	 * Both endpoints are resolved first, so any argument error ends the command before anything is
	 * written.
	 */
	private static int transfer(CommandContext<class_2168> ctx, boolean fromPower,
								boolean toPower, boolean move) throws CommandSyntaxException {
		Endpoint from = endpoint(ctx, "from", fromPower);
		Endpoint to = endpoint(ctx, "to", toPower);

		// The move checks below run before any write. A move into its own non-empty slot is
		// refused as occupied. A copy from an empty source writes an empty stack, clearing the
		// destination.
		class_1799 moved = from.get().method_7972();
		if (move) {
			// A move that overwrites would destroy items; copy may, move may not.
			if (moved.method_7960()) {
				ctx.getSource().method_9226(() -> class_2561.method_43470("Nothing to move: " + from.label() + " is empty"), false);
				return 0;
			}
			if (!to.get().method_7960()) {
				throw DESTINATION_OCCUPIED.create();
			}
		}

		// The destination is written first, so when it throws SLOT_REJECTED the source has not
		// been emptied.
		to.set(moved);
		if (move) {
			from.set(class_1799.field_8037);
		}

		ctx.getSource().method_9226(() -> class_2561.method_43470((move ? "Moved " : "Copied ") + from.label() + " to "
				+ to.label()), true);
		// The result is the count of the stack written. For example, moving 16 arrows returns 16.
		return moved.method_7947();
	}

	// ---- Resolution ----

	private static Endpoint endpoint(CommandContext<class_2168> ctx, String prefix, boolean power)
			throws CommandSyntaxException {
		// For a power slot, the index is checked against the container size before an accessor is
		// built. For example, index 9 in a 9-slot container fails with SLOT_OUT_OF_RANGE. For an
		// entity slot, method_32318 returning the field_27860 sentinel means the entity has no
		// such slot.
		class_1297 entity = class_2186.method_9313(ctx, prefix);
		int index = class_2240.method_9469(ctx, prefix + "_slot");
		String entityName = entity.method_5476().getString();

		if (power) {
			PowerType<?> type = powerType(ctx, prefix);
			InventoryPower inventory = inventoryPower(entity, type);
			if (index < 0 || index >= inventory.method_5439()) {
				throw SLOT_OUT_OF_RANGE.create(index, type.getIdentifier(), inventory.method_5439());
			}
			return new Endpoint(entity, class_5630.method_32328(inventory, index),
					entityName + "'s " + type.getIdentifier() + " container." + index);
		}

		class_5630 access = entity.method_32318(index);
		if (access == class_5630.field_27860) {
			throw NO_SUCH_SLOT.create(entityName, index);
		}
		return new Endpoint(entity, access, entityName + "'s slot " + index);
	}

	private static PowerType<?> powerType(CommandContext<class_2168> ctx, String prefix)
			throws CommandSyntaxException {
		// The raw identifier is read and checked against PowerTypeRegistry, so an unregistered id
		// fails with UNKNOWN_POWER before get is called.
		class_2960 id = ctx.getArgument(prefix + "_power", class_2960.class);
		if (!PowerTypeRegistry.contains(id)) {
			throw UNKNOWN_POWER.create(id);
		}
		return PowerTypeRegistry.get(id);
	}

	private static InventoryPower inventoryPower(class_1297 entity, PowerType<?> type) throws CommandSyntaxException {
		// A null power means the entity lacks it, and that is reported before the type check. A
		// power of another kind fails with NOT_INVENTORY.
		Power power = type.get(entity);
		if (power == null) {
			throw MISSING_POWER.create(entity.method_5476().getString(), type.getIdentifier());
		}
		if (!(power instanceof InventoryPower inventory)) {
			throw NOT_INVENTORY.create(type.getIdentifier());
		}
		return inventory;
	}

	/**
	 * Non-player entities skip this step.
	 */
	private static void afterWrite(class_1297 entity) {
		if (entity instanceof class_3222 player) {
			player.field_7512.method_7623();
		}
	}
}
