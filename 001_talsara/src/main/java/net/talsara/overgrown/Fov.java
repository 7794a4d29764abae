/*
 * Lets datapacks change a player's field of view in two ways: a modify_fov power whose modifiers
 * are folded into an FOV value by applyPowers, and a set_fov entity action that stores a
 * multiplier with a duration in TIMED. Both carry an affected_by_fov_effect_scale flag;
 * powersIgnoreEffectScale reports the power side of it, and the action turns it into the timed
 * scale value. register has to run to add both to the Apoli registries.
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
 * Field of view: a power that modifies the FOV, and an entity action that
 * sets a timed FOV multiplier for a player.
 */
public final class Fov {
	public static final class_2960 CHANNEL = TooManyAttributes.id("fov");

	public static final TimedPlayerValue TIMED =
			new TimedPlayerValue(CHANNEL, 1.0, 0.0);

	private Fov() {}

	public static class ModifyFovPower extends Power {
		/**
		 * Holds the single "modifier" entry first, then every entry of "modifiers"; both may be
		 * given, and if neither is, the list stays empty and the power leaves the FOV alone.
		 */
		private final List<Modifier> modifiers = new ArrayList<>();

		/**
		 * When {@code false}, the FOV effect scale doesn't apply to this power's
		 * modifiers. Defaults to {@code true}.
		 */
		private final boolean affectedByFovEffectScale;

		ModifyFovPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
			super(type, entity);
			if(data.isPresent("modifier")) modifiers.add(data.get("modifier"));
			if(data.isPresent("modifiers")) modifiers.addAll(data.get("modifiers"));
			affectedByFovEffectScale = data.getBoolean("affected_by_fov_effect_scale");
		}
	}

	/**
	 * Feeds the FOV through each power's modifiers in turn, so the result of one power is the
	 * input of the next; with no such powers the value comes back unchanged.
	 */
	public static double applyPowers(class_1297 entity, double fov) {
		for(ModifyFovPower power : PowerHolderComponent.getPowers(entity, ModifyFovPower.class)) {
			if(!power.modifiers.isEmpty()) {
				fov = ModifierUtil.applyModifiers(entity, power.modifiers, fov);
			}
		}
		return fov;
	}

	/**
	 * True as soon as one power both opts out of the effect scale and has modifiers, since a power
	 * with no modifiers changes nothing and so can't force the scale off.
	 */
	public static boolean powersIgnoreEffectScale(class_1297 entity) {
		for(ModifyFovPower power : PowerHolderComponent.getPowers(entity, ModifyFovPower.class)) {
			if(!power.affectedByFovEffectScale && !power.modifiers.isEmpty()) return true;
		}
		return false;
	}

	public static void register() {
		PowerFactory<ModifyFovPower> factory = new PowerFactory<>(
				TooManyAttributes.id("modify_fov"),
				new SerializableData()
						.add("modifier", Modifier.DATA_TYPE, null)
						.add("modifiers", Modifier.LIST_TYPE, null)
						.add("affected_by_fov_effect_scale", SerializableDataTypes.BOOLEAN, true),
				data -> (type, entity) -> new ModifyFovPower(type, entity, data))
				.allowCondition();
		
		class_2378.method_10230(
				ApoliRegistries.POWER_FACTORY,
				factory.getSerializerId(),
				factory);

		ActionFactory<class_1297> action = new ActionFactory<>(
				TooManyAttributes.id("set_fov"),
				new SerializableData()
						.add("multiplier", SerializableDataTypes.DOUBLE, 1.0)
						.add("affected_by_fov_effect_scale", SerializableDataTypes.BOOLEAN, true)
						.add("duration", SerializableDataTypes.INT, 0)
						.add("reset", SerializableDataTypes.BOOLEAN, false),
				(data, entity) -> {
					// Only server players get a timed FOV; any other entity is ignored.
					if(!(entity instanceof class_3222 player)) return;

					// A reset clears the timed value and ignores the other fields.
					if(data.getBoolean("reset")) {
						TIMED.reset(player);
						return;
					}

					// Negative multipliers become 0.0. The timed scale is 1.0 only when the
					// multiplier actually changes the FOV and opts out of the effect scale: 1.5
					// with the flag false gives 1.0, while 1.0 gives 0.0 whatever the flag.
					double multiplier = Math.max(0.0, data.getDouble("multiplier"));
					double timedScale = (multiplier != 1.0 && !data.getBoolean("affected_by_fov_effect_scale"))
							? 1.0 : 0.0;

					TIMED.set(player, data.getInt("duration"), multiplier, timedScale);
				});
		class_2378.method_10230(
				ApoliRegistries.ENTITY_ACTION,
				action.getSerializerId(),
				action);
	}
}
