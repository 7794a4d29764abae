// Stand-in for Apoli's ModPacketsC2S: the client's "use active powers" packet (key ids held) runs those powers on the server.
package io.github.apace100.apoli.networking;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.Active;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ModPacketsC2S {
    public static final class_2960 USE_ACTIVE_POWERS = new class_2960("apoli", "use_active_powers");

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(USE_ACTIVE_POWERS, ModPacketsC2S::useActivePowers);
    }

    /** The buf holds a count, then the key ids; every active power bound to one of them is used. */
    private static void useActivePowers(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf,
                                        PacketSender sender) {
        List<String> keys = buf.method_34068(ArrayList::new, b -> b.method_19772());
        PowerHolderComponent.getPowers(player, Active.class).stream()
            .filter(active -> active.getKey() != null && keys.contains(active.getKey().key))
            .forEach(active -> active.onUse());
    }
}
