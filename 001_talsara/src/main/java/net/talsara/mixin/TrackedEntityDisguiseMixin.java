package net.talsara.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_2596;
import net.minecraft.class_3222;
import net.minecraft.class_5629;
import net.talsara.tracking.DisguiseTracker;
import net.talsara.tracking.TmaTrackedEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes a disguised entity's tracking packets per viewer.
 *
 * <p>When the entity is disguised, each packet is sent connection by connection: a viewer the
 * disguise applies to only gets the packets the disguise lets pass, every other viewer gets it
 * untouched. Without a disguise the original path runs unchanged.
 */
@Mixin(targets = "net/minecraft/class_3898$class_3208")
public abstract class TrackedEntityDisguiseMixin implements TmaTrackedEntity {

    @Shadow
    @Final
    class_1297 field_18247;

    @Shadow
    @Final
    private Set<class_5629> field_18250;

    @Shadow
    public abstract void method_18733(class_3222 player);

    @Shadow
    public abstract void method_18736(class_3222 player);

    @Inject(method = "method_18730", at = @At("HEAD"), cancellable = true)
    private void tma$filterForDisguise(class_2596<?> packet, CallbackInfo ci) {
        // An undisguised entity returns before the cancel, so the original broadcast runs as
        // usual.
        if (!DisguiseTracker.isDisguised(field_18247)) return;

        for (class_5629 connection : field_18250) {
            // Decided per viewer and per packet, so one broadcast can reach some viewers and skip
            // others.
            if (DisguiseTracker.appliesTo(field_18247, connection.method_32311())
                    && !DisguiseTracker.passes(field_18247, packet)) continue;
            connection.method_14364(packet);
        }
        // Cancelled even if no viewer got the packet, so the original send never delivers it a
        // second time.
        ci.cancel();
    }

    @Override
    public List<class_3222> tma$viewers() {
        // A new list on each call; changing it does not change who tracks the entity.
        List<class_3222> out = new ArrayList<>();
        for (class_5629 connection : field_18250) {
            out.add(connection.method_32311());
        }
        return out;
    }

    /** Stops tracking for the player, then updates tracking again so the entity is resent. */
    @Override
    public void tma$resend(class_3222 player) {
        // Removal must come first; the reverse order would add the player and then remove them,
        // leaving the entity untracked.
        method_18733(player);
        method_18736(player);
    }
}
