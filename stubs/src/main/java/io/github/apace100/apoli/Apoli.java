// Stand-in for Apoli's initializer: its own power, condition and action types, /power, power loading and packets.
package io.github.apace100.apoli;

import io.github.apace100.apoli.command.PowerCommand;
import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.networking.ModPacketsC2S;
import io.github.apace100.apoli.power.ActiveSelfPower;
import io.github.apace100.apoli.power.InventoryPower;
import io.github.apace100.apoli.power.ModifySlipperinessPower;
import io.github.apace100.apoli.power.PowerTypeRegistry;
import io.github.apace100.apoli.power.factory.action.entity.RaycastAction;
import io.github.apace100.apoli.power.factory.condition.entity.RaycastCondition;
import io.github.apace100.apoli.registry.ApoliRegistries;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class Apoli {

    /** Runs once, when ApoliRegistries is first used. */
    public static void init() {
        // Only three power factories, one raycast action and one raycast condition are registered
        // here, where Apoli registers its full set of power, condition and action types.
        for (var factory : new io.github.apace100.apoli.power.factory.PowerFactory<?>[] {
                InventoryPower.createFactory(), ModifySlipperinessPower.createFactory(), ActiveSelfPower.createFactory()}) {
            class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
        }
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, new class_2960("origins", "raycast"), RaycastAction.getFactory());
        class_2378.method_10230(ApoliRegistries.ENTITY_CONDITION, new class_2960("origins", "raycast"), RaycastCondition.getFactory());

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> PowerCommand.register(dispatcher));
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return new class_2960("apoli", "powers");
            }

            @Override
            public void method_14491(class_3300 manager) {
                PowerTypeRegistry.load(manager);
            }
        });
        ModPacketsC2S.register();
        // Powers outlive death: the respawned player gets the old one's.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            class_2487 powers = new class_2487();
            PowerHolderComponent.KEY.maybeGet(oldPlayer).ifPresent(component -> component.writeToNbt(powers));
            PowerHolderComponent.KEY.maybeGet(newPlayer).ifPresent(component -> component.readFromNbt(powers));
        });
        ClientPlayNetworking.registerGlobalReceiver(PowerHolderComponent.SYNC_CHANNEL, (client, handler, buf, sender) ->
            PowerHolderComponent.KEY.maybeGet(client.field_1724).ifPresent(component -> component.readFromNbt(buf.method_10798())));
    }
}
