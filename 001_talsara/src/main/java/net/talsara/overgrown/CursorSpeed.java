/*
 * Works out per-player horizontal and vertical cursor speed multipliers from two sources. One is
 * the ModifyCursorSpeedPower powers, which fromPowers folds together. The other is timed values
 * kept per player in TIMED under CHANNEL. register must run so data can create those powers and
 * the set_cursor_speed entity action, which writes or resets TIMED for class_3222 entities.
 */
package net.talsara.overgrown;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.apoli.util.modifier.Modifier;
import io.github.apace100.apoli.util.modifier.ModifierUtil;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.talsara.TooManyAttributes;
import net.talsara.tracking.TimedPlayerValue;

/**
 * Per-player cursor sensitivity multipliers, per axis, coming from powers and from a timed
 * entity action.
 */
public final class CursorSpeed {
	public static final class_2960 CHANNEL = TooManyAttributes.id("cursor_speed");

	/** Temporary per-axis multipliers, expiring after a number of ticks. */
	public static final TimedPlayerValue TIMED = new TimedPlayerValue(CHANNEL, 1d, 1d);

	private CursorSpeed() {}

	/**
	 * A power that multiplies the cursor sensitivity of the player. The modifiers apply to the
	 * axes chosen by horizontal and vertical.
	 */
	public static class ModifyCursorSpeedPower extends Power {
		private final List<Modifier> modifiers = new ArrayList<>();
		private final boolean horizontal;
		private final boolean vertical;

		ModifyCursorSpeedPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
			super(type, entity);
			// Both the single modifier and the list are collected, in that order. With neither
			// present, the list stays empty and fromPowers skips this power.
			if (data.isPresent("modifier")) modifiers.add(data.get("modifier"));
			if (data.isPresent("modifiers")) modifiers.addAll(data.get("modifiers"));
			this.horizontal = data.getBoolean("horizontal");
			this.vertical = data.getBoolean("vertical");
		}
	}

	/** The horizontal and vertical multipliers the powers of this entity dictate. */
	public static double[] fromPowers(class_1297 entity) {
		double horizontal = 1;
		double vertical = 1;
		// Each matching power applies its whole modifier list to the running value, so several
		// powers chain onto one another, starting from 1 on each axis.
		for (ModifyCursorSpeedPower power : PowerHolderComponent.getPowers(entity, ModifyCursorSpeedPower.class)) {
			if (power.modifiers.isEmpty()) continue;
			if (power.horizontal) horizontal = ModifierUtil.applyModifiers(entity, power.modifiers, horizontal);
			if (power.vertical) vertical = ModifierUtil.applyModifiers(entity, power.modifiers, vertical);
		}
		// Each axis is floored at 0, so a negative result comes back as 0.
		return new double[]{Math.max(0, horizontal), Math.max(0, vertical)};
	}

	@SuppressWarnings("unchecked")
	public static void register() {
		PowerFactory<ModifyCursorSpeedPower> power = new PowerFactory<>(
				TooManyAttributes.id("modify_cursor_speed"),
				new SerializableData()
						.add("modifier", Modifier.DATA_TYPE, null)
						.add("modifiers", Modifier.LIST_TYPE, null)
						.add("horizontal", SerializableDataTypes.BOOLEAN, true)
						.add("vertical", SerializableDataTypes.BOOLEAN, true),
				data -> (type, entity) -> new ModifyCursorSpeedPower(type, entity, data))
				.allowCondition();
		// allowCondition lets a power of this type carry a condition before it is registered under
		// its serializer id.
		class_2378.method_10230(ApoliRegistries.POWER_FACTORY, power.getSerializerId(), power);

		ActionFactory<class_1297> action = new ActionFactory<>(
				TooManyAttributes.id("set_cursor_speed"),
				new SerializableData()
						.add("multiplier", SerializableDataTypes.DOUBLE, 1d)
						.add("horizontal", SerializableDataTypes.BOOLEAN, true)
						.add("vertical", SerializableDataTypes.BOOLEAN, true)
						.add("duration", SerializableDataTypes.INT, 0)
						.add("reset", SerializableDataTypes.BOOLEAN, false),
				(data, entity) -> {
					// Only class_3222 entities are affected. For any other entity, the action does
					// nothing.
					if (!(entity instanceof class_3222 player)) return;
					// reset takes precedence, and multiplier, axes and duration are then ignored.
					if (data.getBoolean("reset")) {
						TIMED.reset(player);
						return;
					}
					// A negative multiplier becomes 0, and an unselected axis receives 1. For
					// example, multiplier 0.5 with horizontal false stores (1, 0.5) for the given
					// duration.
					double multiplier = Math.max(0, data.getDouble("multiplier"));
					TIMED.set(player, data.getInt("duration"),
							data.getBoolean("horizontal") ? multiplier : 1,
							data.getBoolean("vertical") ? multiplier : 1);
				});
		class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, action.getSerializerId(), action);
	}
}
