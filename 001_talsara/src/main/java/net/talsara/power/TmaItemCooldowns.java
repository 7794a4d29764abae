package net.talsara.power;

import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.talsara.mixin.CooldownInstanceAccessor;
import net.talsara.mixin.ItemCooldownsAccessor;

/**
 * Shared vanilla item-cooldown reads and writes.
 *
 * <p>The accessor mixins give the exact end tick of a cooldown. The item type may be given directly,
 * or derived from a vanilla slot.
 */
public final class TmaItemCooldowns {

    private TmaItemCooldowns() {}

    /**
     * Ticks left on {@code item}'s cooldown for {@code player}, or 0 when it is off.
     */
    public static int ticksRemaining(class_1657 player, class_1792 item) {
        class_1796 cooldowns = player.method_7357();
        // This is the live cooldown map; an item with no entry has no cooldown.
        Map<class_1792, ?> active = ((ItemCooldownsAccessor) cooldowns).tma$getCooldowns();
        Object instance = active.get(item);
        if (instance == null) return 0;
        int endTime = ((CooldownInstanceAccessor) instance).tma$getEndTime();
        int current = ((ItemCooldownsAccessor) cooldowns).tma$getTickCount();
        // Clamped so an entry at or past its end tick reads 0. Example: end tick 120 at tick count
        // 100 gives 20.
        return Math.max(0, endTime - current);
    }

    /**
     * Resolves the item a cooldown targets: an explicit {@code item} wins, otherwise the
     * given vanilla slot's stack is used. {@code null} when the slot has no stack.
     */
    public static class_1792 resolve(class_1297 entity, class_1792 item, VanillaSlot slot) {
        if (item != null) return item;
        class_1799 stack = slot.stack(entity);
        // An empty slot yields null, so callers must handle having no item.
        return stack == null ? null : stack.method_7909();
    }

    /**
     * Starts the cooldown for an exact duration, or clears it when the duration is 0 or negative.
     * Air is never given one.
     */
    public static void set(class_1657 player, class_1792 item, int ticks) {
        if (item == class_1802.field_8162) return;
        // Zero and negative durations remove the entry rather than starting a cooldown.
        if (ticks <= 0) player.method_7357().method_7900(item);
        else player.method_7357().method_7906(item, ticks);
    }
}
