/*
 * Routes each class_3222.method_43496(class_2561) call in class_2168.method_9212 through
 * FeedbackWhitelist.allows.
 */
package net.talsara.mixin;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.talsara.command.FeedbackWhitelist;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Applies the same whitelist to command feedback that is broadcast to other players.
 */
@Mixin(class_2168.class)
public abstract class FeedbackWhitelistAdminMixin {

    /**
     * No ordinal is given, so every matching call in method_9212 is redirected.
     */
    @Redirect(method = "method_9212",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_3222;method_43496(Lnet/minecraft/class_2561;)V"))
    private void tma$whitelistAdminFeedback(class_3222 player, class_2561 message) {
        // A player who fails the check gets no message, and nothing is reported back to the
        // caller.
        if (FeedbackWhitelist.allows(player)) {
            player.method_43496(message);
        }
    }
}
