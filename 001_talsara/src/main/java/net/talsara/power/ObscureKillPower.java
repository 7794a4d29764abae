package net.talsara.power;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.function.Predicate;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;

/**
 * Lets the killer of a player replace or suppress that player's death message.
 *
 * <p>The message is resolved with full text interpolation, as either the victim or the
 * power holder.
 */
public class ObscureKillPower extends Power {

	/** The entity the message is resolved as. VICTIM is the default. */
	public enum As {VICTIM, HOLDER}

	private static final SerializableDataType<As> AS = SerializableDataType.enumValue(As.class);

	/** The outcome of consulting a kill. A null message suppresses the death message. */
	public record Result(class_2561 message) {}

	/**
	 * Null means the death message is suppressed instead of replaced.
	 */
	private final class_2561 message;
	private final As as;
	private final Predicate<class_3545<class_1297, class_1297>> bientityCondition;

	ObscureKillPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
		super(type, entity);
		this.message = data.get("message");
		this.as = data.get("as");
		this.bientityCondition = data.get("bientity_condition");
	}

	boolean appliesTo(class_3222 victim) {
		// The holder, which is the killer, comes first in the pair, the victim second.
		return isActive()
				&& (bientityCondition == null || bientityCondition.test(new class_3545<>(entity, victim)));
	}

	/** Interpolates the message as the chosen entity. If that fails, the raw text is returned. */
	class_2561 resolve(class_3222 victim) {
		// HOLDER resolves as the killer; VICTIM as the dying player.
		class_1297 self = as == As.HOLDER ? entity : victim;
		try {
			return class_2564.method_10881(self.method_5671().method_9206(2).method_9217(), message, self, 0);
		} catch (CommandSyntaxException e) {
			TooManyAttributes.LOGGER.warn("obscure_kill power {} couldn't resolve its message: {}",
					type.getIdentifier(), e.getMessage());
			// On failure the uninterpolated text is still used, so the replacement is kept rather
			// than falling back to vanilla.
			return message;
		}
	}

	/**
	 * What a server player's death should say, given the damage that finished them.
	 *
	 * @return a replacement message; a {@linkplain Result#message() null} one which suppresses
	 *         it; or {@code null} to keep the vanilla message.
	 */
	public static Result forDeath(class_3222 victim, class_1282 source) {
		class_1309 killer = source.method_5529() instanceof class_1309 living
				? living
				: victim.method_6124();
		// With no killer, or a self-kill, the vanilla message is kept.
		if (killer == null || killer == victim) {
			return null;
		}
		Result result = null;
		// The first applicable power with a message wins. Powers without one only record
		// suppression, which a later power with a message still overrides.
		for (ObscureKillPower power : PowerHolderComponent.getPowers(killer, ObscureKillPower.class)) {
			if (!power.appliesTo(victim)) {
				continue;
			}
			if (power.message != null) {
				return new Result(power.resolve(victim)); // A message takes precedence.
			}
			result = new Result(null);
		}
		// Null here means no power applied.
		return result;
	}

	public static void register() {
		PowerFactory<ObscureKillPower> factory = new PowerFactory<>(TooManyAttributes.id("obscure_kill"),
				new SerializableData()
						.add("message", SerializableDataTypes.TEXT, null)
						.add("as", AS, As.VICTIM)
						.add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null),
				data -> (type, entity) -> new ObscureKillPower(type, entity, data)
		).allowCondition();
		class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
	}
}
