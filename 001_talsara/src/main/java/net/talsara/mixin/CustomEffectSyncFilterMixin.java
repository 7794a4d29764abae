/*
 * Two hooks on Fabric's registry sync manager. After the sync map is built, the id of each
 * CustomMobEffect in the status effect registry is removed from that registry's entry. Before an
 * authoritative remap is applied, the status effect entry is checked, and if speed has raw id 0,
 * every id in it is raised by one.
 */
package net.talsara.mixin;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Map;

import net.fabricmc.fabric.impl.registry.sync.RegistrySyncManager;
import net.fabricmc.fabric.impl.registry.sync.RemappableRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.talsara.TooManyAttributes;
import net.talsara.overgrown.CustomMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Leaves custom status effects out of Fabric's registry sync map, and repairs status effect ids that were saved one
 * too low.
 */
@Mixin(value = RegistrySyncManager.class, remap = false)
public abstract class CustomEffectSyncFilterMixin {
    /**
     * Edits the returned map in place; a null map or a missing status effect entry leaves it as it
     * is.
     */
    @Inject(method = "createAndPopulateRegistryMap", at = @At("RETURN"))
    private static void tma$leaveOutCustomEffects(boolean isClientSync, Map<class_2960, Object2IntMap<class_2960>> activeMap, CallbackInfoReturnable<Map<class_2960, Object2IntMap<class_2960>>> cir) {
        Map<class_2960, Object2IntMap<class_2960>> map = cir.getReturnValue();
        Object2IntMap<class_2960> effects = map == null ? null : map.get(class_7924.field_41208.method_29177());
        if (effects == null) {
            return;
        }
        // Walks the whole status effect registry and removes each custom effect's id; removing an
        // id that is absent changes nothing.
        class_7923.field_41174.forEach(effect -> {
            if (effect instanceof CustomMobEffect custom) {
                effects.removeInt(custom.id);
            }
        });
    }

    @Inject(method = "apply", at = @At("HEAD"))
    private static void tma$repairShiftedEffectIds(Map<class_2960, Object2IntMap<class_2960>> map, RemappableRegistry.RemapMode mode, CallbackInfo ci) {
        // Only authoritative remaps are repaired; other modes pass through unchanged.
        if (mode != RemappableRegistry.RemapMode.AUTHORITATIVE) {
            return;
        }
        Object2IntMap<class_2960> effects = map.get(class_7924.field_41208.method_29177());
        // Speed at 0 means every id in the map was saved one too low, so all of them move up by one.
        class_2960 speed = new class_2960("speed");
        // Example: speed at 0 and another effect at 4 become 1 and 5; a map with no speed entry,
        // or with speed not at 0, is left alone.
        if (effects == null || !effects.containsKey(speed) || effects.getInt(speed) != 0) {
            return;
        }
        for (var entry : effects.object2IntEntrySet()) {
            // Setting values through the entry set changes the map itself, so the shifted ids are
            // the ones apply goes on to use.
            entry.setValue(entry.getIntValue() + 1);
        }
        TooManyAttributes.LOGGER.info("Repaired this world's status effect numbers, which TMA 4.0.0 had saved one too low");
    }
}
