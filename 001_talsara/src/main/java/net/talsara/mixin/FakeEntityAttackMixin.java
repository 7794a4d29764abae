/*
 * Hooks the start of method_12062 on class_3244 so an attack packet reaches
 * FakeEntityTracker.onAttacked with its entity id and field_14140; nothing is cancelled, so the
 * original handler still runs afterwards.
 */
package net.talsara.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_243;
import net.minecraft.class_2824;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.talsara.tracking.FakeEntityTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When a client attacks an entity id, passes the id and the attacker on to
 * {@link FakeEntityTracker}.
 */
@Mixin(class_3244.class)
public abstract class FakeEntityAttackMixin {

    @Shadow
    public class_3222 field_14140;

    @Inject(method = "method_12062", at = @At("HEAD"))
    private void tma$attackFakeEntity(class_2824 packet, CallbackInfo ci) {
        // When this check fails the method returns before reading the packet, so no tracker call
        // happens.
        if (!field_14140.field_13995.method_18854()) {
            return;
        }
        int entityId = ((ServerboundInteractPacketAccessor) packet).tma$getEntityId();
        // Only method_34218 acts; the two hand-taking callbacks stay empty, so those interaction
        // kinds never reach the tracker.
        packet.method_34209(new class_2824.class_5908() {
            @Override
            public void method_34219(class_1268 hand) {
            }

            @Override
            public void method_34220(class_1268 hand, class_243 location) {
            }

            @Override
            public void method_34218() {
                FakeEntityTracker.onAttacked(entityId, field_14140);
            }
        });
    }
}
