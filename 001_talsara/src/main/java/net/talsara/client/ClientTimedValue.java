package net.talsara.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;

/**
 * Client copy of a timed per-player value received over a channel. A payload
 * whose length doesn't match the declared default falls back to the default,
 * and disconnecting snaps back to the default.
 */
@Environment(EnvType.CLIENT)
public final class ClientTimedValue {
  private final double[] normal;
  private double[] values;

  /**
   * Both arrays are cloned, so later changes to the caller's array cannot move the default. values
   * always starts with the default's length.
   */
  public ClientTimedValue(class_2960 channel, double... normal) {
    this.normal = normal.clone();
    this.values = normal.clone();
    ClientPlayNetworking.registerGlobalReceiver(channel, (client, handler, buf, sender) -> {
      int count = buf.method_10816();
      double[] received = new double[count];
      for (int i = 0; i < count; i++) received[i] = buf.readDouble();
      // The buffer is read on the network thread, but the swap runs on the client thread. A
      // payload of any other length resets to the default.
      client.execute(() -> values = received.length == this.normal.length ? received : this.normal.clone());
    });
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> values = this.normal.clone()));
  }

  /**
   * index must be below the default's length, because values never takes any other length.
   */
  public double get(int index) {
    return values[index];
  }
}
