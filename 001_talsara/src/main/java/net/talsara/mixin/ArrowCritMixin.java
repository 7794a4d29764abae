/*
 * Runs at the tail of the arrow's method_7454 and hands CritTracker the arrow's method_24921, the
 * hit result's method_17782 and the arrow's method_7443 flag.
 */
package net.talsara.mixin;

import net.minecraft.class_1665;
import net.minecraft.class_3966;
import net.talsara.tracking.CritTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records an arrow's entity hit together with whether the arrow was critical. */
@Mixin(class_1665.class)
public abstract class ArrowCritMixin {
    @Inject(method = "method_7454", at = @At("TAIL"))
    private void tma$recordArrowCrit(class_3966 result, CallbackInfo ci) {
        class_1665 self = (class_1665) (Object) this;
        // Client-side copies of the arrow record nothing, so each hit is recorded only on the
        // server.
        if (self.method_37908().method_8608()) {
            return;
        }
        CritTracker.recordArrowHit(self.method_24921(), result.method_17782(), self.method_7443());
    }
}
