/*
 * Before the original method_5643 on class_1309 runs, each non-client call records the hit into
 * DamageHistoryTracker, LastDamageTracker and CritTracker, in that order, with the amount as
 * passed in.
 */
package net.talsara.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.talsara.tracking.CritTracker;
import net.talsara.tracking.DamageHistoryTracker;
import net.talsara.tracking.LastDamageTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Tracks every server-side hurt call, including hits that deal zero damage. */
@Mixin(class_1309.class)
public abstract class LivingEntityHurtMixin {

    @Inject(method = "method_5643", at = @At("HEAD"))
    private void tma$trackIncomingDamage(class_1282 damageSource, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309) (Object) this;
        if (self.method_37908().method_8608()) {
            return;
        }
        // Short-circuit: method_6061 is asked only for positive amounts, so a zero-damage hit
        // always counts as not blocked.
        boolean blocked = amount > 0.0F && self.method_6061(damageSource);
        DamageHistoryTracker.record(self, amount, blocked, self.method_37908().method_8510());
        LastDamageTracker.record(self, damageSource, amount);
        // Passes false on every call from this hook.
        CritTracker.recordTaken(self, false);
    }
}
