package net.talsara.overgrown;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.talsara.TooManyAttributes;

/**
 * Client side of the custom status effect sync. Installs the effects the server sends and
 * uninstalls them again when leaving a remote server.
 */
@Environment(EnvType.CLIENT)
public final class ClientCustomEffects {
	private ClientCustomEffects() {}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(CustomEffects.SYNC_CHANNEL, (client, handler, buf, sender) -> {
			// The buffer is read here, on the network thread, because Fabric releases it once the
			// handler returns. Installing is then handed to the client thread.
			List<CustomEffects.ClientData> data = CustomEffects.read(buf);
			client.execute(() -> {
				try {
					CustomEffects.installFromServer(data);
				} catch (RuntimeException e) {
					// A payload that fails to install is logged and skipped, so it never escapes
					// the client task.
					TooManyAttributes.LOGGER.error("Couldn't install the server's custom status effects", e);
				}
			});
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			if (handler.method_48296().method_10756()) return;
			// uninstallAll runs directly when method_18854 holds; otherwise it is passed to
			// method_19537.
			if (client.method_18854()) CustomEffects.uninstallAll();
			else client.method_19537(CustomEffects::uninstallAll);
		});
	}
}
