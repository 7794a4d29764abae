package net.talsara.overgrown;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_5498;

/**
 * Client side of the camera perspective feature. Applies perspective changes the server pushes
 * and reports local changes back to the server.
 */
@Environment(EnvType.CLIENT)
public final class ClientPerspective {
	/** Last value reported to the server; {@code -1} until something is sent after a join. */
	private static int lastSent = -1;

	private ClientPerspective() {}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(Perspective.CHANNEL, (client, handler, buf, sender) -> {
			int ordinal = buf.method_10816();
			client.execute(() -> set(client, ordinal));
		});
		Perspective.clientLookup = entity -> {
			class_310 client = class_310.method_1551();
			// Maps by ordinal, so Perspective.Mode must declare its constants in the same order as
			// class_5498. Any entity other than the client player gets null.
			return entity == client.field_1724 ? Perspective.Mode.values()[client.field_1690.method_31044().ordinal()]
					: null;
		};
		ClientTickEvents.END_CLIENT_TICK.register(ClientPerspective::report);
		// Report the current value again after a new connection, even if unchanged.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> lastSent = -1);
		// Resetting on disconnect as well keeps a stale value from suppressing the first report.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> lastSent = -1);
	}

	private static void report(class_310 client) {
		// When the channel can't be used, lastSent is left alone, so the value is reported once it
		// can be.
		if (client.field_1724 == null || !ClientPlayNetworking.canSend(Perspective.REPORT_CHANNEL)) return;
		int current = client.field_1690.method_31044().ordinal();
		if (current == lastSent) return;
		class_2540 buf = PacketByteBufs.create();
		buf.method_10804(current);
		ClientPlayNetworking.send(Perspective.REPORT_CHANNEL, buf);
		lastSent = current;
	}

	private static void set(class_310 client, int ordinal) {
		class_5498[] values = class_5498.values();
		// Ordinals from the server that are out of range are ignored.
		if (ordinal < 0 || ordinal >= values.length) return;

		class_5498 previous = client.field_1690.method_31044();
		class_5498 next = values[ordinal];
		// Setting the mode it already has is a no-op, so nothing is redone.
		if (previous == next) return;

		client.field_1690.method_31043(next);
		// method_3167 runs only when method_31034 differs between the two modes. It gets
		// method_1560 when the new mode has it, and null otherwise.
		if (previous.method_31034() != next.method_31034()) {
			client.field_1773.method_3167(next.method_31034() ? client.method_1560() : null);
		}
		client.field_1769.method_3292();
	}
}
