/*
 * Registers three data-driven parts that work on the fake entities FakeEntityTracker finds for an
 * owner. The first is an entity action that runs actions on matching fake entities, the second is
 * an entity condition that counts matches and compares the count, and the third is a power that
 * reacts to hits. Hits reach that power through onHit, which looks up the owner's
 * FakeEntityHitPower instances and calls fire on each. Actions that touch a fake entity are
 * wrapped in FakeEntityTracker.runOn.
 */
package net.talsara.power;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.apoli.util.Comparison;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;
import net.talsara.tracking.FakeEntityTracker;

/**
 * The powers, actions, and conditions that act on fake entities tracked by {@link FakeEntityTracker}.
 *
 * <p>{@code action_on_fake_entity_hit} runs its actions when a player hits one of the holder's
 * fake entities.
 *
 * <p>The {@code fake_entity_action}/{@code fake_entity} pair runs actions on, or counts, the
 * entity's fake entities, optionally filtered by id.
 */
public final class FakeEntityPowers {

	/**
	 * Only static members are used, so the class is not instantiated.
	 */
	private FakeEntityPowers() {}

	public static class FakeEntityHitPower extends Power {

		/**
		 * Boxed so that null means every fake entity id matches.
		 */
		private final Integer id;
		private final Consumer<class_1297> entityAction;
		private final Consumer<class_3545<class_1297, class_1297>> bientityAction;
		private final Predicate<class_3545<class_1297, class_1297>> bientityCondition;

		FakeEntityHitPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
			super(type, entity);
			this.id = data.get("id");
			this.entityAction = data.get("entity_action");
			this.bientityAction = data.get("bientity_action");
			this.bientityCondition = data.get("bientity_condition");
		}

		/**
		 * The id is unboxed for the comparison, so id 3 matches only a fakeEntityId of 3. The
		 * entity action runs on the power holder, not on the attacker or the fake entity, and only
		 * the bientity action is wrapped in runOn.
		 */
		void fire(int fakeEntityId, class_1297 fakeEntity, class_3222 attacker) {
			if (id != null && id != fakeEntityId) {
				return;
			}
			// The order is (attacker, fake entity), and both the condition and the bientity action
			// see it.
			class_3545<class_1297, class_1297> pair = new class_3545<>(attacker, fakeEntity);
			if (bientityCondition != null && !bientityCondition.test(pair)) {
				return;
			}
			if (entityAction != null) {
				entityAction.accept(this.entity);
			}
			if (bientityAction != null) {
				FakeEntityTracker.runOn(fakeEntity, () -> bientityAction.accept(pair));
			}
		}
	}

	public static void register() {
		// Every fake entity that find returns for the acting entity and the optional id is
		// filtered by fake_entity_condition, and the rest get both actions.
		ActionFactory<class_1297> action = new ActionFactory<>(TooManyAttributes.id("fake_entity_action"),
				new SerializableData()
						.add("id", SerializableDataTypes.INT, null)
						.add("fake_entity_condition", ApoliDataTypes.ENTITY_CONDITION, null)
						.add("entity_action", ApoliDataTypes.ENTITY_ACTION, null)
						.add("bientity_action", ApoliDataTypes.BIENTITY_ACTION, null),
				(data, entity) -> {
					Predicate<class_1297> condition = data.get("fake_entity_condition");
					Consumer<class_1297> entityAction = data.get("entity_action");
					Consumer<class_3545<class_1297, class_1297>> bientityAction = data.get("bientity_action");
					for (class_1297 fakeEntity : FakeEntityTracker.find(entity, data.get("id"))) {
						if (condition != null && !condition.test(fakeEntity)) {
							continue;
						}
						// Both actions for one fake entity share a single runOn call. The bientity
						// pair here is (acting entity, fake entity), unlike the hit power's
						// (attacker, fake entity).
						FakeEntityTracker.runOn(fakeEntity, () -> {
							if (entityAction != null) {
								entityAction.accept(fakeEntity);
							}
							if (bientityAction != null) {
								bientityAction.accept(new class_3545<>(entity, fakeEntity));
							}
						});
					}
				}
		);
		class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, action.getSerializerId(), action);

		// Counts the fake entities that pass both filters, and an absent filter passes all of
		// them. With the defaults (>= 1), three found and two passing gives a count of 2, and 2 >=
		// 1 is true; compare_to 0 with the default comparison is always true.
		ConditionFactory<class_1297> condition = new ConditionFactory<>(TooManyAttributes.id("fake_entity"),
				new SerializableData()
						.add("id", SerializableDataTypes.INT, null)
						.add("entity_condition", ApoliDataTypes.ENTITY_CONDITION, null)
						.add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
						.add("comparison", ApoliDataTypes.COMPARISON, Comparison.GREATER_THAN_OR_EQUAL)
						.add("compare_to", SerializableDataTypes.INT, 1),
				(data, entity) -> {
					Predicate<class_1297> entityCondition = data.get("entity_condition");
					Predicate<class_3545<class_1297, class_1297>> bientityCondition = data.get("bientity_condition");
					int count = 0;
					for (class_1297 fakeEntity : FakeEntityTracker.find(entity, data.get("id"))) {
						if (entityCondition != null && !entityCondition.test(fakeEntity)) {
							continue;
						}
						// The bientity condition sees (entity, fake entity).
						if (bientityCondition == null || bientityCondition.test(new class_3545<>(entity, fakeEntity))) {
							count++;
						}
					}
					return ((Comparison)data.get("comparison")).compare(count, data.getInt("compare_to"));
				}
		);
		class_2378.method_10230(ApoliRegistries.ENTITY_CONDITION, condition.getSerializerId(), condition);

		// Hit power whose fire runs only when onHit routes a hit to its holder.
		PowerFactory<FakeEntityHitPower> power = new PowerFactory<>(TooManyAttributes.id("action_on_fake_entity_hit"),
				new SerializableData()
						.add("id", SerializableDataTypes.INT, null)
						.add("entity_action", ApoliDataTypes.ENTITY_ACTION, null)
						.add("bientity_action", ApoliDataTypes.BIENTITY_ACTION, null)
						.add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null),
				data -> (type, entity) -> new FakeEntityHitPower(type, entity, data)
		).allowCondition();
		class_2378.method_10230(ApoliRegistries.POWER_FACTORY, power.getSerializerId(), power);
	}

	/**
	 * Routes a hit on a fake entity to its owner's matching powers. Does nothing if the owner
	 * is missing or removed.
	 */
	public static void onHit(class_1297 owner, int fakeEntityId, class_1297 fakeEntity, class_3222 attacker) {
		// A missing or removed owner has no powers to consult, so the hit is dropped.
		if (owner == null || owner.method_31481()) {
			return;
		}
		// Every hit power the owner returns is given the hit, and each applies its own id and
		// condition filters.
		for (FakeEntityHitPower power : PowerHolderComponent.getPowers(owner, FakeEntityHitPower.class)) {
			power.fire(fakeEntityId, fakeEntity, attacker);
		}
	}
}
