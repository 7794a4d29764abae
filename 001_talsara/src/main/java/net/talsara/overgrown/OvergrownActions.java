/*
 * Supplies five datapack action types, four that act on an actor and target pair and one that
 * plays a sound from a single entity, and registers each into the matching Apoli action registry
 * when register() is called. Each action reads its settings from a SerializableData instance,
 * returns early when an entity is of the wrong kind, on the client side or the same as its
 * partner, and otherwise hands off to a private helper. swap and transfer_effects build on small
 * shared helpers: run() for optional follow-up actions, modifiers() and modified() for effect
 * rewriting, and teleport() for moves that may cross levels.
 */
package net.talsara.overgrown;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.apoli.util.modifier.Modifier;
import io.github.apace100.apoli.util.modifier.ModifierUtil;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1495;
import net.minecraft.class_1498;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2596;
import net.minecraft.class_2694;
import net.minecraft.class_2765;
import net.minecraft.class_2767;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3545;
import net.minecraft.class_4081;
import net.minecraft.class_5354;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import static io.github.apace100.calio.data.SerializableDataTypes.BOOLEAN;
import static io.github.apace100.calio.data.SerializableDataTypes.DOUBLE;
import static io.github.apace100.calio.data.SerializableDataTypes.FLOAT;
import static io.github.apace100.calio.data.SerializableDataTypes.INT;
import static io.github.apace100.calio.data.SerializableDataTypes.SOUND_EVENT;
import static io.github.apace100.calio.data.SerializableDataTypes.STATUS_EFFECT;
import static io.github.apace100.calio.data.SerializableDataTypes.STATUS_EFFECTS;
import static net.talsara.TooManyAttributes.id;

/** Custom Origins action types. Each is registered directly into the Apoli registry. */
public final class OvergrownActions {
	private static final SerializableDataType<TransferMode>
			TRANSFER_MODE = SerializableDataType.enumValue(TransferMode.class);
	private static final SerializableDataType<class_4081>
			EFFECT_CATEGORY = SerializableDataType.enumValue(class_4081.class);
	private static final SerializableDataType<class_3419>
			SOUND_SOURCE = SerializableDataType.enumValue(class_3419.class);
	/**
	 * Used by the global sound branch: the hearing radius is 16 times the volume, never less than
	 * 16, so a volume of 2 reaches 32 blocks.
	 */
	private static final double ATTENUATION = 16.0D;
	/**
	 * Out-of-range listeners in the global sound branch hear it this many blocks from themselves.
	 */
	private static final double GLOBAL_DISTANCE = 2.0D;

	public enum TransferMode {
		STEAL,
		GIVE
	}

	private OvergrownActions() {
	}

	public static void register() {
		// The second entity of the pair gets angry at the first, and the pair is skipped when both
		// are the same entity.
		registerBiEntity(new ActionFactory<>(id("aggro_at"),
				new SerializableData()
						// 0 (or negative) = the mob stays angry indefinitely
						.add("duration", INT, 0),
				(data, pair) -> {
					Object targetEntity = pair.method_15441();
					if (!(targetEntity instanceof class_5354 angerable)) return;
					// the bi-entity target gets angry at the actor
					Object actorEntity = pair.method_15442();
					if (!(actorEntity instanceof class_1309 target) || pair.method_15442() == pair.method_15441()) {
						return;
					}

					int duration = data.getInt("duration");
					angerable.method_29513(target.method_5667());
					// A duration of 0 or below becomes Integer.MAX_VALUE, so the anger does not
					// run out on its own.
					angerable.method_29514(duration <= 0 ? Integer.MAX_VALUE : duration);
					Object attacker = pair.method_15441();
					// The second entity is also given the first as its target when it is a
					// class_1308.
					if (attacker instanceof class_1308) {
						((class_1308) attacker).method_5980(target);
					}
				}));

		registerBiEntity(new ActionFactory<>(id("breed"),
				new SerializableData(),
				(data, pair) -> breed(pair.method_15442(), pair.method_15441())));

		registerBiEntity(new ActionFactory<>(id("swap"), new SerializableData()
				.add("x", DOUBLE, 0.0D)
				.add("y", DOUBLE, 0.0D)
				.add("z", DOUBLE, 0.0D)
				.add("landing_block_condition", ApoliDataTypes.BLOCK_CONDITION, null)
				.add("landing_condition", ApoliDataTypes.ENTITY_CONDITION, null)
				.add("loaded_chunks_only", BOOLEAN, true)
				.add("success_action", ApoliDataTypes.BIENTITY_ACTION, null)
				.add("fail_action", ApoliDataTypes.BIENTITY_ACTION, null),
				OvergrownActions::swap));

		registerBiEntity(new ActionFactory<>(id("transfer_effects"), new SerializableData()
				.add("mode", TRANSFER_MODE, TransferMode.STEAL)
				.add("copy", BOOLEAN, false)
				.add("effect", STATUS_EFFECT, null)
				.add("effects", STATUS_EFFECTS, null)
				.add("category", EFFECT_CATEGORY, null)
				.add("duration_modifier", Modifier.DATA_TYPE, null)
				.add("duration_modifiers", Modifier.LIST_TYPE, null)
				.add("amplifier_modifier", Modifier.DATA_TYPE, null)
				.add("amplifier_modifiers", Modifier.LIST_TYPE, null)
				.add("donor_duration_modifier", Modifier.DATA_TYPE, null)
				.add("donor_duration_modifiers", Modifier.LIST_TYPE, null),
				OvergrownActions::transferEffects));

		registerEntity(new ActionFactory<>(id("play_sound"), new SerializableData()
				.add("sound", SOUND_EVENT)
				.add("category", SOUND_SOURCE, null)
				.add("volume", FLOAT, 1.0F)
				.add("pitch", FLOAT, 1.0F)
				.add("follow_entity", BOOLEAN, false)
				.add("global", BOOLEAN, false)
				.add("hear_self", BOOLEAN, true),
				OvergrownActions::playSound));
	}

	private static void breed(class_1297 first, class_1297 second) {
		if (!(first instanceof class_1429 animal)) return;
		if (!(second instanceof class_1429 mate)) return;
		// An animal can't be bred with itself.
		if(animal==mate)return;
		// Only runs when the animal's level is a class_3218, which method_24650 needs as its
		// argument.
		if (!(animal.method_37908() instanceof class_3218)) return;
		class_3218 level = (class_3218) animal.method_37908();
		if (animal.method_6109() || mate.method_6109()) return;
		// Different classes are rejected unless both pass horseOrDonkey, so a class_1498 and a
		// class_1495 may pair but two other unlike animals may not.
		if (animal.getClass() != mate.getClass() && (!horseOrDonkey(animal) || !horseOrDonkey(mate))) return;
		animal.method_24650(level, mate);
	}

	private static boolean horseOrDonkey(class_1429 animal) {
		return animal instanceof class_1498 || animal instanceof class_1495;
	}

	/**
	 * The actor moves to the target's position plus the x, y, z offset, and the target then moves
	 * to the actor's old position and level; fail_action runs if the actor can't be moved.
	 */
	private static void swap(SerializableData.Instance data, class_3545<class_1297, class_1297> pair) {
		class_1297 actor = pair.method_15442();
		class_1297 target = pair.method_15441();
		// Both entities must exist, differ, and stand in class_3218 levels, since teleport() casts
		// each level to that type.
		if (actor == null || target == null || actor == target) return;
		if (!(actor.method_37908() instanceof class_3218) || !(target.method_37908() instanceof class_3218)) return;

		Consumer<class_3545<class_1297, class_1297>> fail = data.get("fail_action");
		class_243 oldActorPos = actor.method_19538();
		class_243 targetPos = target.method_19538().method_1031(data.getDouble("x"), data.getDouble("y"), data.getDouble("z"));
		class_3218 actorLevel = (class_3218) actor.method_37908();
		class_3218 targetLevel = (class_3218) target.method_37908();

		// Shifting the floored x and z right by 4 gives chunk coordinates, for example x = -0.5
		// floors to -1 and shifts to chunk -1, so the landing chunk must already be loaded.
		if (data.getBoolean("loaded_chunks_only")
				&& !targetLevel.method_8393(class_3532.method_15357(targetPos.field_1352) >> 4,
				class_3532.method_15357(targetPos.field_1350) >> 4)) {
			run(fail, pair);
			return;
		}
		Predicate<class_2694> blockCondition = data.get("landing_block_condition");
		Predicate<class_1297> entityCondition = data.get("landing_condition");
		if (!landingAllowed(actor, targetLevel, targetPos, blockCondition, entityCondition)) {
			run(fail, pair);
			return;
		}

		// The actor is moved first; if that fails, neither entity has moved and only fail_action
		// runs.
		class_1297 movedActor = teleport(actor, targetLevel, targetPos);
		if (movedActor == null) {
			run(fail, pair);
			return;
		}
		class_1297 movedTarget = teleport(target, actorLevel, oldActorPos);
		// success_action runs even when the target's own move failed, using the unmoved target in
		// that case.
		run(data.get("success_action"), new class_3545<>(movedActor, movedTarget != null ? movedTarget : target));
	}

	private static boolean landingAllowed(class_1297 actor, class_3218 level, class_243 target,
										  Predicate<class_2694> blockCondition,
										  Predicate<class_1297> entityCondition) {
		if (blockCondition != null) {
			// The block condition checks the block one unit below the landing point, the one the
			// actor would stand on.
			class_2338 below = class_2338.method_49637(target.field_1352, target.field_1351 - 1.0D, target.field_1350);
			if (!blockCondition.test(new class_2694(level, below, false))) return false;
		}
		// the entity condition is only checked when the landing spot is in the actor's own level
		if (entityCondition != null && actor.method_37908() == level) {
			class_243 oldPos = actor.method_19538();
			actor.method_5814(target.field_1352, target.field_1351, target.field_1350);
			try {
				return entityCondition.test(actor);
			} finally {
				actor.method_5814(oldPos.field_1352, oldPos.field_1351, oldPos.field_1350);
			}
		}
		return true;
	}

	private static class_1297 teleport(class_1297 entity, class_3218 level, class_243 pos) {
		class_3218 oldLevel = (class_3218) entity.method_37908();
		if (!entity.method_48105(level, pos.field_1352, pos.field_1351, pos.field_1350,
				Set.of(), entity.method_36454(), entity.method_36455())) {
			return null;
		}
		// After a move between levels the original object may be removed, so the entity is looked
		// up again by UUID in the new level.
		if (oldLevel != level && entity.method_31481()) {
			return level.method_14190(entity.method_5667());
		}
		return entity;
	}

	private static void transferEffects(SerializableData.Instance data, class_3545<class_1297, class_1297> pair) {
		// STEAL takes from the target and gives to the actor; GIVE sends the actor's effects to
		// the target.
		boolean steal = data.get("mode") == TransferMode.STEAL;
		if (!(pair.method_15442() instanceof class_1309 first)) return;
		if (!(pair.method_15441() instanceof class_1309 second)) return;
		if(first==second)return;
		if (first.method_37908().method_8608()) return;

		class_1309 donor = steal ? second : first;
		class_1309 recipient = steal ? first : second;

		// The single effect and the effects list are merged; an empty filter lets every effect
		// through, and category narrows it further.
		List<class_1291> filter = new ArrayList<>();
		if (data.isPresent("effect")) filter.add(data.get("effect"));
		if (data.isPresent("effects")) filter.addAll(data.get("effects"));
		class_4081 category = data.get("category");

		List<Modifier> durationGain = modifiers(data, "duration_modifier");
		List<Modifier> amplifierGain = modifiers(data, "amplifier_modifier");
		List<Modifier> durationCost = modifiers(data, "donor_duration_modifier");
		boolean copy = data.getBoolean("copy");

		// Matches are collected first so that removing effects from the donor in the next loop
		// doesn't change the collection being walked.
		List<class_1293> moving = new ArrayList<>();
		for (class_1293 status : donor.method_6026()) {
			if (!filter.isEmpty() && !filter.contains(status.method_5579())) continue;
			if (category != null && status.method_5579().method_18792() != category) continue;
			moving.add(status);
		}

		for (class_1293 source : moving) {
			class_1293 received = modified(source, durationGain, amplifierGain, recipient);
			// An effect is skipped when its modified duration drops to zero or below, or when
			// method_6049 rejects it for the recipient.
			if (received == null || !recipient.method_6049(received)) continue;

			recipient.method_37222(received, donor);
			// With copy the donor keeps its effect, unless donor duration modifiers are set, in
			// which case its effect is replaced by a shortened one, or removed if shortened to
			// zero.
			if (copy) {
				if (!durationCost.isEmpty()) {
					class_1293 local = modified(source, durationCost, List.of(), donor);
					if (local != null) donor.method_26082(local, recipient);
					else donor.method_6016(source.method_5579());
				}
			} else {
				donor.method_6016(source.method_5579());
			}
		}
	}

	/**
	 * Gathers the modifiers under both the singular key and the key plus an s, so
	 * duration_modifier and duration_modifiers are applied together.
	 */
	private static List<Modifier> modifiers(SerializableData.Instance data, String singular) {
		List<Modifier> result = new ArrayList<>();
		if (data.isPresent(singular)) result.add(data.get(singular));
		if (data.isPresent(singular + "s")) result.addAll(data.get(singular + "s"));
		return result;
	}

	/**
	 * Builds a new effect with modified duration and amplifier and every other setting copied from
	 * the source; null means the duration fell to zero or below.
	 */
	private static class_1293 modified(class_1293 source, List<Modifier> durationModifiers,
									   List<Modifier> amplifierModifiers, class_1309 holder) {
		int duration = source.method_5584();
		// Duration modifiers are skipped when method_48559 is true; otherwise the result is
		// rounded, so 200 ticks scaled to 99.6 becomes 100.
		if (!durationModifiers.isEmpty() && !source.method_48559()) {
			duration = (int) Math.round(ModifierUtil.applyModifiers(holder, durationModifiers, duration));
			if (duration <= 0) return null;
		}
		int amplifier = source.method_5578();
		if (!amplifierModifiers.isEmpty()) {
			// The amplifier is rounded and clamped to 0 through 255, so a result of -3 becomes 0.
			amplifier = class_3532.method_15340((int) Math.round(ModifierUtil.applyModifiers(holder, amplifierModifiers, amplifier)), 0, 255);
		}
		return new class_1293(source.method_5579(), duration, amplifier, source.method_5591(),
				source.method_5581(), source.method_5592());
	}

	private static void playSound(SerializableData.Instance data, class_1297 entity) {
		if (!(entity.method_37908() instanceof class_3218)) return;
		class_3218 level = (class_3218) entity.method_37908();
		class_3414 sound = data.get("sound");
		// Without a category setting, the entity's own method_5634 category is used.
		class_3419 category = data.isPresent("category") ? data.get("category") : entity.method_5634();
		float volume = data.getFloat("volume");
		float pitch = data.getFloat("pitch");
		boolean followEntity = data.getBoolean("follow_entity");
		// A listener is excluded only when hear_self is false and the source is a player.
		class_1657 excluded = !data.getBoolean("hear_self") && entity instanceof class_1657 player ? player : null;

		if (!data.getBoolean("global")) {
			if (followEntity) {
				level.method_43129(excluded, entity, sound, category, volume, pitch);
			} else {
				level.method_43128(excluded, entity.method_23317(), entity.method_23318(), entity.method_23321(), sound, category, volume, pitch);
			}
			return;
		}

		class_6880<class_3414> soundEntry = class_7923.field_41172
				.method_47983(sound);
		// One seed is drawn and shared by every packet, so every listener gets the same random
		// value with the sound.
		long seed = level.method_8409().method_43055();
		double maxDistance = ATTENUATION * Math.max(volume, 1.0F);
		// The radius is squared to compare against squared distances without a square root; volume
		// 2 gives 32 blocks, so 1024.
		maxDistance *= maxDistance;
		for (class_3222 player : level.method_18456()) {
			if (player == excluded) continue;
			class_243 delta = entity.method_19538().method_1020(player.method_19538());
			if (delta.method_1027() <= maxDistance) {
				class_2596<?> packet = followEntity
						? new class_2765(soundEntry, category, entity, volume, pitch, seed)
						: new class_2767(soundEntry, category, entity.method_23317(), entity.method_23318(),
						entity.method_23321(), volume, pitch, seed);
				player.field_13987.method_14364(packet);
				continue;
			}
			// out of range: play it a short distance from the player, in the entity's direction
			class_243 clamped = player.method_19538().method_1019(delta.method_1029().method_1021(GLOBAL_DISTANCE));
			player.field_13987.method_14364(new class_2767(soundEntry, category,
					clamped.field_1352, clamped.field_1351, clamped.field_1350, volume, pitch, seed));
		}
	}

	/**
	 * Optional actions default to null in the data, so a missing success or fail action is skipped
	 * here.
	 */
	private static <T> void run(Consumer<T> action, T value) {
		if (action != null) action.accept(value);
	}

	private static void registerBiEntity(ActionFactory<class_3545<class_1297, class_1297>> action) {
		class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, action.getSerializerId(), action);
	}

	private static void registerEntity(ActionFactory<class_1297> action) {
		class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, action.getSerializerId(), action);
	}
}
