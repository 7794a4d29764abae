/*
 * After the static method_26956 of class_1657 builds its builder, adds every attribute in
 * TmaAttributes.ENTRIES to it, in list order.
 */
package net.talsara.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_5132;
import net.talsara.power.TmaAttributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerAttributesMixin {

    @Inject(method = "method_26956", at = @At("RETURN"))
    private static void tma$addAttributes(CallbackInfoReturnable<class_5132.class_5133> cir) {
        for (TmaAttributes.Entry entry : TmaAttributes.ENTRIES) {
            // Each entry mutates the same returned builder, and an empty ENTRIES leaves it as
            // built.
            cir.getReturnValue().method_26867(entry.attribute);
        }
    }
}
