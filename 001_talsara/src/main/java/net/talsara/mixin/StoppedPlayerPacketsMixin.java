package net.talsara.mixin;

import net.minecraft.class_2824;
import net.minecraft.class_2846;
import net.minecraft.class_2885;
import net.minecraft.class_2886;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.talsara.overgrown.TickRates;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a player is stopped in time, refuse the actions they ask the server for — interacting
 * with an entity, using an item, using an item on a block, and some block/item actions. Each hook
 * runs right after the packet has been moved onto the server thread.
 */
@Mixin(class_3244.class)
public abstract class StoppedPlayerPacketsMixin {

    /** The player this connection belongs to. */
    @Shadow
    public class_3222 field_14140;

    /**
     * Injected after the thread check, so the stopped state is read, and the handler cancelled, on
     * the server thread, before any of the interaction is handled.
     */
    @Inject(method = "method_12062",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2600;method_11073(Lnet/minecraft/class_2596;Lnet/minecraft/class_2547;Lnet/minecraft/class_3218;)V", shift = At.Shift.AFTER), cancellable = true)
    private void tma$noInteractWhileStopped(class_2824 packet, CallbackInfo ci) {
        refuseIfStopped(ci);
    }

    @Inject(method = "method_12065",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2600;method_11073(Lnet/minecraft/class_2596;Lnet/minecraft/class_2547;Lnet/minecraft/class_3218;)V", shift = At.Shift.AFTER), cancellable = true)
    private void tma$noUseWhileStopped(class_2886 packet, CallbackInfo ci) {
        refuseIfStopped(ci);
    }

    @Inject(method = "method_12046",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2600;method_11073(Lnet/minecraft/class_2596;Lnet/minecraft/class_2547;Lnet/minecraft/class_3218;)V", shift = At.Shift.AFTER), cancellable = true)
    private void tma$noUseOnWhileStopped(class_2885 packet, CallbackInfo ci) {
        refuseIfStopped(ci);
    }

    /**
     * Same placement as the other hooks, but only some actions of this packet are refused.
     */
    @Inject(method = "method_12066",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2600;method_11073(Lnet/minecraft/class_2596;Lnet/minecraft/class_2547;Lnet/minecraft/class_3218;)V", shift = At.Shift.AFTER), cancellable = true)
    private void tma$noBreakingWhileStopped(class_2846 packet, CallbackInfo ci) {
        // The action is read first so that actions outside the three listed never reach the
        // stopped check.
        class_2846.class_2847 action = packet.method_12363();
        // only these three actions are refused; the others go through
        if (action == class_2846.class_2847.field_12968
                || action == class_2846.class_2847.field_12973
                || action == class_2846.class_2847.field_12974) {
            refuseIfStopped(ci);
        }
    }

    @Unique
    private void refuseIfStopped(CallbackInfo ci) {
        // Idle is checked first, so nothing is refused while TickRates is idle, whatever isStopped
        // would report for the player.
        if (!TickRates.idle() && TickRates.isStopped(field_14140)) {
            // Cancelling returns from the packet handler, so the rest of its handling is skipped
            // for this packet.
            ci.cancel();
        }
    }
}
