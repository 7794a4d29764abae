package net.talsara.power;

import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.talsara.TooManyAttributes;
import net.talsara.tracking.ChunkLoadTracker;

/**
 * Keeps the chunks around the holder loaded.
 *
 * <p>While this power is active on a living entity, the square of chunks within the radius is
 * handed to {@link ChunkLoadTracker}; once the power is inactive, the holder is dead, or the
 * power is lost, the tickets are released.
 */
public class ChunkLoaderPower extends Power {

	private final int radius;

	public ChunkLoaderPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
		super(type, entity);
		// A negative radius is clamped to 0 rather than rejected.
		this.radius = Math.max(0, data.getInt("radius"));
	}

	public static void register() {
		PowerFactory<ChunkLoaderPower> factory = new PowerFactory<>(TooManyAttributes.id("chunk_loader"),
				new SerializableData().add("radius", SerializableDataTypes.INT, 1),
				data -> (type, entity) -> new ChunkLoaderPower(type, entity, data)
		).allowCondition();
		class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
	}

	@Override
	public boolean shouldTick() {
		return true;
	}

	/**
	 * Ticking while inactive is what lets tick() reach the stop branch once the condition turns
	 * false; without it the tickets would stay.
	 */
	@Override
	public boolean shouldTickWhenInactive() {
		return true;
	}

	@Override
	public void tick() {
		if (entity.method_37908().field_9236) {
			return;
		}
		if (isActive() && entity.method_5805()) {
			// start is called on every active server tick, not just once when the power becomes
			// active.
			ChunkLoadTracker.start(entity, source(), radius, 0);
		} else {
			// stop runs on every inactive tick, so it is reached even when nothing was started.
			ChunkLoadTracker.stop(entity.method_5667(), source());
		}
	}

	@Override
	public void onLost() {
		if (!entity.method_37908().field_9236) {
			ChunkLoadTracker.stop(entity.method_5667(), source());
		}
	}

	/** The ticket source key, derived from this power's id. */
	private String source() {
		return "power " + type.getIdentifier();
	}
}
