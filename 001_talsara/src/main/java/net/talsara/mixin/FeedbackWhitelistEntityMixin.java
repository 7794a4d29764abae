/*
 * Runs after method_9200 on class_1297 returns, and can only turn a true result into false for a
 * class_3222 that FeedbackWhitelist.allows rejects.
 */
package net.talsara.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.talsara.command.FeedbackWhitelist;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Players not allowed by {@link FeedbackWhitelist} do not receive command feedback.
 */
@Mixin(class_1297.class)
public abstract class FeedbackWhitelistEntityMixin {

    @Inject(method = "method_9200", at = @At("RETURN"), cancellable = true)
    private void tma$whitelistFeedback(CallbackInfoReturnable<Boolean> cir) {
        // Other entity types and results that are already false pass through unchanged.
        if (cir.getReturnValueZ()
                && ((Object) this) instanceof class_3222 player
                && !FeedbackWhitelist.allows(player)) {
            cir.setReturnValue(false);
        }
    }
}
