/*
 * Intercepts the atlas's method_18663 at its head. For a CustomMobEffect with a non-null icon, it
 * returns that icon's sprite through the TextureAtlasHolderInvoker cast and skips the normal
 * lookup.
 */
package net.talsara.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1291;
import net.minecraft.class_4074;
import net.talsara.overgrown.CustomMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A custom effect with its own icon gets that sprite from this atlas; vanilla effects are untouched. */
@Environment(EnvType.CLIENT)
@Mixin(class_4074.class)
public abstract class CustomEffectIconMixin {
    @Inject(method = "method_18663", at = @At("HEAD"), cancellable = true)
    private void tma$customEffectIcon(class_1291 effect, CallbackInfoReturnable<class_1058> cir) {
        // A custom effect with a null icon falls through to the normal lookup, the same as every
        // other effect.
        if (effect instanceof CustomMobEffect custom && custom.icon() != null) {
            cir.setReturnValue(((TextureAtlasHolderInvoker) this).tma$getSprite(custom.icon()));
        }
    }
}
