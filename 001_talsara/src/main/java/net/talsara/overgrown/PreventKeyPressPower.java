package net.talsara.overgrown;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.talsara.TooManyAttributes;

/**
 * {@code too-many-attributes:prevent_key_press}: while active, the listed keys (all keys when
 * {@code keys} is omitted) count as not pressed. The server filters the player's reported keys,
 * forced keys and Apoli's active-power keys through {@link #blocks}; the client blocks the
 * bindings themselves (ClientKeys).
 */
public class PreventKeyPressPower extends Power {

	private final List<String> keys;
	private final boolean scroll;
	private final boolean affectForced;
	private final boolean unpress;

	PreventKeyPressPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
		super(type, entity);
		keys = data.get("keys");
		scroll = data.getBoolean("scroll");
		affectForced = data.getBoolean("affect_forced");
		unpress = data.getBoolean("unpress");
	}

	/** The blocked key ids, or null for every key. */
	public List<String> keys() { return keys; }

	/** Whether wheel scrolling is blocked too. */
	public boolean scroll() { return scroll; }

	/** Whether keys forced by the server are blocked too. */
	public boolean affectForced() { return affectForced; }

	/** Whether held bindings are released when blocking starts. */
	public boolean unpress() { return unpress; }

	public static boolean anyActive(class_1297 entity) {
		return !PowerHolderComponent.getPowers(entity, PreventKeyPressPower.class).isEmpty();
	}

	/**
	 * True when an active instance covers {@code key} and the press is not forced, or that
	 * instance also affects forced presses.
	 */
	public static boolean blocks(class_1297 entity, String key, boolean forced) {
		for (PreventKeyPressPower power : PowerHolderComponent.getPowers(entity, PreventKeyPressPower.class)) {
			if ((power.keys == null || power.keys.contains(key)) && (!forced || power.affectForced)) return true;
		}
		return false;
	}

	public static void register() {
		PowerFactory<PreventKeyPressPower> factory = new PowerFactory<>(TooManyAttributes.id("prevent_key_press"),
				new SerializableData()
						.add("keys", KeyData.KEY_NAMES, null)
						.add("scroll", SerializableDataTypes.BOOLEAN, false)
						.add("affect_forced", SerializableDataTypes.BOOLEAN, false)
						.add("unpress", SerializableDataTypes.BOOLEAN, false),
				data -> (type, entity) -> new PreventKeyPressPower(type, entity, data))
				.allowCondition();
		class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
	}
}
