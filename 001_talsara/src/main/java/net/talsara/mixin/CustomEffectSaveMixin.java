/*
 * Adds a string key naming the custom effect to the tag returned by method_5582, and checks that
 * key at the head of method_5583. When the key is present, the effect comes from CustomEffects by
 * identifier and the rest of the tag is read by tma$loadSpecifiedEffect, so the normal loading
 * never sees such a tag.
 */
package net.talsara.mixin;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.talsara.overgrown.CustomEffects;
import net.talsara.overgrown.CustomMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Persists a custom effect by its registry name and restores it by that name, so it survives save/reload. A name the
 * registry no longer contains loads as nothing.
 */
@Mixin(class_1293.class)
public abstract class CustomEffectSaveMixin {
    @Shadow
    public abstract class_1291 method_5579();

    /**
     * Writes into the returned tag at RETURN, after the normal save has filled it.
     */
    @Inject(method = "method_5582", at = @At("RETURN"))
    private void tma$saveCustomEffectName(class_2487 tag, CallbackInfoReturnable<class_2487> cir) {
        if (this.method_5579() instanceof CustomMobEffect effect) {
            cir.getReturnValue().method_10582("too-many-attributes:effect", effect.id.toString());
        }
    }

    @Inject(method = "method_5583", at = @At("HEAD"), cancellable = true)
    private static void tma$loadCustomEffectByName(class_2487 tag, CallbackInfoReturnable<class_1293> cir) {
        // Type 8 is NBT's string tag id; a tag without a string under this key loads the normal
        // way.
        if (!tag.method_10573("too-many-attributes:effect", 8)) {
            return;
        }
        // method_12829 yields null for a name it cannot parse, so a malformed string is treated
        // like an unknown effect.
        class_2960 id = class_2960.method_12829(tag.method_10558("too-many-attributes:effect"));
        CustomMobEffect effect = id == null ? null : CustomEffects.get(id);
        // Setting null still cancels the normal load, so an unknown name gives no effect rather
        // than a vanilla one.
        cir.setReturnValue(effect == null ? null : MobEffectInstanceInvoker.tma$loadSpecifiedEffect(effect, tag));
    }
}
