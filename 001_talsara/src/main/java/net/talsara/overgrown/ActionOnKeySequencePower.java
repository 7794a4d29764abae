package net.talsara.overgrown;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.talsara.TooManyAttributes;

/**
 * {@code too-many-attributes:action_on_key_sequence}: runs {@code entity_action} once the holder
 * presses the {@code steps} in order. A step is its key pressed {@code taps} times, the last press
 * held for {@code hold} ticks; more than {@code max_gap} ticks (0 = no limit) before the step's
 * next press, a press of any other key, or an early release starts the sequence over.
 */
public class ActionOnKeySequencePower extends Power {

	private final List<KeyData.Step> steps;
	private final Consumer<class_1297> action;

	private Set<String> previous = Set.of();
	private int step;      // index of the step being entered
	private int taps;      // presses of that step's key so far
	private int held = -1; // ticks the last press has been held, -1 while not holding
	private int gap;       // ticks since the last progress

	ActionOnKeySequencePower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
		super(type, entity);
		steps = data.get("steps");
		action = data.get("entity_action");
		setTicking(true);
	}

	@Override
	public void tick() {
		if (entity.method_37908().method_8608()) return;   // the server sees every player's keys
		Set<String> now = Keys.held(entity);
		if (!isActive() || steps.isEmpty()) {
			reset();
		} else {
			// Key-down edges: keys held now that were not held last tick.
			for (String key : now) if (!previous.contains(key)) press(key);
			KeyData.Step current = steps.get(step);
			if (held >= 0) {
				if (!now.contains(current.key())) reset();   // released too early
				else if (++held >= current.hold()) advance();
			} else if ((step > 0 || taps > 0) && current.maxGap() > 0 && ++gap > current.maxGap()) {
				reset();
			}
		}
		previous = new HashSet<>(now);
	}

	private void press(String key) {
		if (held >= 0 || !key.equals(steps.get(step).key())) {
			reset();
			// The wrong key may itself begin the sequence again.
			if (!key.equals(steps.get(0).key())) return;
		}
		gap = 0;
		if (++taps < steps.get(step).taps()) return;
		if (steps.get(step).hold() > 0) held = 0;
		else advance();
	}

	private void advance() {
		step++;
		taps = 0;
		held = -1;
		gap = 0;
		if (step < steps.size()) return;
		reset();
		if (action != null) action.accept(entity);
	}

	private void reset() {
		step = 0;
		taps = 0;
		held = -1;
		gap = 0;
	}

	/** Progress for the {@code /tma keys watch} readout, e.g. {@code ns:combo 1/3 key.jump 1/2}. */
	public String describe() {
		if (steps.isEmpty()) return getType().getIdentifier() + " 0/0";
		KeyData.Step current = steps.get(step);
		return getType().getIdentifier() + " " + step + "/" + steps.size() + " " + current.key() + " "
				+ taps + "/" + current.taps() + (held >= 0 ? " held " + held + "/" + current.hold() : "");
	}

	public static void register() {
		PowerFactory<ActionOnKeySequencePower> factory = new PowerFactory<>(TooManyAttributes.id("action_on_key_sequence"),
				new SerializableData()
						.add("steps", KeyData.STEPS)
						.add("entity_action", ApoliDataTypes.ENTITY_ACTION, null),
				data -> (type, entity) -> new ActionOnKeySequencePower(type, entity, data))
				.allowCondition();
		class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
	}
}
