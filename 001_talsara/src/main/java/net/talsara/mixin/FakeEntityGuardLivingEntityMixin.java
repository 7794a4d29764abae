package net.talsara.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.talsara.tracking.FakeEntityTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks server-side damage and entity pushing caused while a fake entity is being ticked.
 */
@Mixin(class_1309.class)
public abstract class FakeEntityGuardLivingEntityMixin {

    /**
     * LivingEntityHurtMixin also injects at HEAD here. Whether its tracking runs for a hit
     * cancelled here depends on which injection is applied first.
     */
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntityDamage(class_1282 source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309) (Object) this;
        // Fakes never take damage, and nothing takes damage while a fake is ticking.
        if (!self.method_37908().method_8608()
                && (FakeEntityTracker.TICKING || FakeEntityTracker.isFakeEntity(self))) {
            cir.setReturnValue(false);
        }
    }

    /**
     * While TICKING is set, the whole pushing step is skipped, on the server side only.
     */
    @Inject(method = "method_6070", at = @At("HEAD"), cancellable = true)
    private void tma$noFakeEntityPushing(CallbackInfo ci) {
        if (FakeEntityTracker.TICKING
                && !((class_1309) (Object) this).method_37908().method_8608()) {
            ci.cancel();
        }
    }
}
