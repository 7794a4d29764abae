/*
 * At the head of method_6005 on class_1309, non-client calls pass the entity and the requested
 * strength to KnockbackTracker.record before the original runs.
 */
package net.talsara.mixin;

import net.minecraft.class_1309;
import net.talsara.tracking.KnockbackTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records the strength of every server-side knockback in {@link KnockbackTracker}.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityKnockbackMixin {

    @Inject(method = "method_6005", at = @At("HEAD"))
    private void tma$recordKnockback(double strength, double x, double z, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (self.method_37908().method_8608()) {
            return;
        }
        // Only strength is kept; the x and z direction arguments are not recorded.
        KnockbackTracker.record(self, strength);
    }
}
