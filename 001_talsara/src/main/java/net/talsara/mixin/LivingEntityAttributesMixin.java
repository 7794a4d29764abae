/*
 * After the static method_26827 of class_1309 builds its attribute builder, adds
 * TmaAttributes.DRAG to that same builder before callers receive it.
 */
package net.talsara.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_5132;
import net.talsara.power.TmaAttributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gives every living entity the drag attribute, not just players. */
@Mixin(class_1309.class)
public abstract class LivingEntityAttributesMixin {

    @Inject(method = "method_26827", at = @At("RETURN"))
    private static void tma$addDrag(CallbackInfoReturnable<class_5132.class_5133> cir) {
        // Mutates the returned builder in place rather than replacing the return value.
        cir.getReturnValue().method_26867(TmaAttributes.DRAG);
    }
}
