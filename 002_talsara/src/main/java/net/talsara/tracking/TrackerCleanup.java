package net.talsara.tracking;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.server.MinecraftServer;
import net.talsara.variables.GlobalStore;

/**
 * Purges per-entity tracker state when an entity is removed, so each
 * UUID-keyed map doesn't accumulate entries for every entity that has ever
 * existed during the server's runtime.
 *
 * <p>Players are always excluded, and a dimension change keeps the entry.
 * Killed or discarded entities are also dropped from the global store and the
 * chunk-load tracker. Expired players are purged as well.
 */
public final class TrackerCleanup {
    private TrackerCleanup() {
    }

    public static void register() {
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            // Players are handled only through PlayerExpiry below.
            if (entity instanceof class_1657) return;

            class_1297.class_5529 reason = entity.method_35049();
            // The entity lives on after a dimension change, so its state stays.
            if (reason != class_1297.class_5529.field_27002) {
                forget(entity.method_5667());
            }
            // Only removals for good drop the entity's global and chunk-load state.
            if (reason == class_1297.class_5529.field_26998 || reason == class_1297.class_5529.field_26999) {
                // The server comes from the unloading entity's level.
                GlobalStore.get(level.method_8503()).entityGone(entity.method_5667());
                ChunkLoadTracker.entityGone(entity.method_5667());
            }
        });

        // Expired players would otherwise keep their entries forever.
        PlayerExpiry.onExpired((server, id) -> {
            forget(id);
            GlobalStore.get(server).entityGone(id);
        });
    }

    /** Removes every per-entity tracker entry keyed by {@code id}. */
    public static void forget(UUID id) {
        // Every per-entity tracker must be listed here, or its map keeps entries for removed
        // entities.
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
