/*
 * Intercepts packets sent through this handler to keep fake blocks in place for field_14140. At
 * HEAD, each single block update is offered to FakeBlockTracker.replaceUpdate; a non-null state
 * cancels the send and sends an update at the same position carrying that state instead. At TAIL,
 * after a section update or chunk packet has gone out, the tracker is passed what that packet
 * contained.
 */
package net.talsara.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2596;
import net.minecraft.class_2626;
import net.minecraft.class_2637;
import net.minecraft.class_2672;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3545;
import net.minecraft.class_4076;
import net.minecraft.class_7648;
import net.talsara.tracking.FakeBlockTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public abstract class FakeBlockSendMixin {
    @Shadow
    public class_3222 field_14140;

    @Inject(method = "method_14369(Lnet/minecraft/class_2596;Lnet/minecraft/class_7648;)V", at = @At("HEAD"), cancellable = true)
    private void tma$swapInFakeBlock(class_2596<?> packet, class_7648 listener, CallbackInfo ci) {
        // Only single-position updates are swapped here; section and chunk packets are handled
        // after sending, in the TAIL hook.
        if (packet instanceof class_2626 update) {
            class_2680 fake = FakeBlockTracker.replaceUpdate(this.field_14140, update.method_11309(), update.method_11308());
            if (fake != null) {
                ci.cancel();
                this.field_14140.field_13987.method_14364(new class_2626(update.method_11309(), fake));
            }
        }
    }

    /**
     * At TAIL the packet has already been passed on, so anything FakeBlockTracker sends from here
     * follows it to the client.
     */
    @Inject(method = "method_14369(Lnet/minecraft/class_2596;Lnet/minecraft/class_7648;)V", at = @At("TAIL"))
    private void tma$resendFakeBlocks(class_2596<?> packet, class_7648 listener, CallbackInfo ci) {
        if (packet instanceof class_2637 section) {
            // When the packet carries no changes, the tracker is still called, with a null section
            // and an empty list.
            List<class_3545<class_2338, class_2680>> changes = new ArrayList<>();
            section.method_30621((pos, state) -> changes.add(new class_3545<>(pos.method_10062(), state)));
            // All updates in one packet share a section, so any of the positions gives it.
            FakeBlockTracker.afterSectionUpdate(this.field_14140,
                    changes.isEmpty() ? null : class_4076.method_18682(changes.get(0).method_15442()), changes);
        } else if (packet instanceof class_2672 chunk) {
            FakeBlockTracker.afterChunk(this.field_14140, chunk.method_11523(), chunk.method_11524());
        }
    }
}
