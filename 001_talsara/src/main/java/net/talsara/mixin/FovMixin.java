/*
 * Client-only hooks into method_3118 on class_742 let ClientFov rewrite the value: two argument
 * changes on the method_16439 call set its progress and target, and a third hook rescales the
 * first return.
 */
package net.talsara.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_742;
import net.talsara.overgrown.ClientFov;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link ClientFov} scale the player's field of view modifier.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public abstract class FovMixin {

    /**
     * ordinal = 0 ties this to the first return instruction only; any later return is not passed
     * through ClientFov.apply here.
     */
    @Inject(method = "method_3118", at = @At(value = "RETURN", ordinal = 0), cancellable = true)
    private void tma$scaleScopedFov(CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(ClientFov.apply((class_742) (Object) this, cir.getReturnValueF()));
    }

    /**
     * Forces the lerp's progress to 1 when the FOV effect scale should be ignored.
     */
    @ModifyArg(method = "method_3118",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_3532;method_16439(FFF)F"),
            index = 0)
    private float tma$fovEffectScale(float delta) {
        // With progress 1.0 the lerp lands fully on its target, so the scaled target from
        // tma$scaleFov is used as is.
        return ClientFov.ignoresEffectScale((class_742) (Object) this) ? 1.0f : delta;
    }

    /**
     * Scales the lerp's target value.
     */
    @ModifyArg(method = "method_3118",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_3532;method_16439(FFF)F"),
            index = 2)
    private float tma$scaleFov(float end) {
        return ClientFov.apply((class_742) (Object) this, end);
    }
}
