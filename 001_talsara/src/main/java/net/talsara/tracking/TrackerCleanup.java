package net.talsara.tracking;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.talsara.variables.GlobalStore;

/**
 * Drops per-entity tracking state once an entity is unloaded or removed, and per-player state once
 * a player expires.
 */
public final class TrackerCleanup {

    private TrackerCleanup() {}

    public static void register() {
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof class_1657) return; // players are handled through PlayerExpiry
            // A dimension change keeps the tracking state.
            class_1297.class_5529 reason = entity.method_35049();
            // Every other reason forgets the tracker state.
            if (reason != class_1297.class_5529.field_27002) {
                forget(entity.method_5667());
            }
            // The global store and chunk tracker forget the entity only for these two reasons.
            if (reason == class_1297.class_5529.field_26998 || reason == class_1297.class_5529.field_26999) {
                GlobalStore.get(level.method_8503()).entityGone(entity.method_5667());
                ChunkLoadTracker.entityGone(entity.method_5667());
            }
        });
        // Expired players are cleared everywhere, including every mask rule that targets them.
        PlayerExpiry.onExpired((server, id) -> {
            forget(id);
            GlobalStore.get(server).entityGone(id);
            PlayerMaskTracker.forgetPlayer(id);
        });
    }

    /** Forgets the entity in every tracker. */
    public static void forget(UUID id) {
        // Every per-entity tracker must be listed here, or its state outlives the entity.
        AttackReachTracker.forget(id);
        BroadcastTracker.forget(id);
        CritTracker.forget(id);
        CrouchDepthTracker.forget(id);
        DamageHistoryTracker.forget(id);
        DeafenTracker.forget(id);
        KnockbackTracker.forget(id);
        LastDamageTracker.forget(id);
        MealTracker.forget(id);
        MovementStateTracker.forget(id);
        MuteTracker.forget(id);
        VibrationCooldownTracker.forget(id);
        VoiceChatTracker.forget(id);
    }
}
