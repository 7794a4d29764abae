package net.talsara.overgrown;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.talsara.client.ClientTimedValue;

/**
 * Client side of the custom field of view, combining the server's timed values with the
 * client player's powers.
 */
@Environment(EnvType.CLIENT)
public final class ClientFov {
	/** [0] multiplier, [1] ignoresEffectScale. */
	private static ClientTimedValue timed;

	private ClientFov() {}

	public static void register() {
		// The defaults are neutral. A multiplier of 1 leaves the FOV as the powers set it, and a
		// flag of 0 means the effect scale is not ignored.
		timed = new ClientTimedValue(Fov.CHANNEL, 1d, 0d);
	}

	/**
	 * The FOV to render this frame. Applies to the client player only; for any other entity
	 * the given value is returned unchanged.
	 */
	public static float apply(class_1297 entity, float fov) {
		if (entity != class_310.method_1551().field_1724) return fov;
		// The powers' result is scaled by the server's multiplier, e.g. powers giving 70 with a
		// timed 0.5 render at 35.
		return (float) (Fov.applyPowers(entity, fov) * timed.get(0));
	}

	public static boolean ignoresEffectScale(class_1297 entity) {
		if (entity != class_310.method_1551().field_1724) return false;
		// The flag arrives as a double; only exactly 1 counts as set.
		return timed.get(1) == 1 || Fov.powersIgnoreEffectScale(entity);
	}
}
