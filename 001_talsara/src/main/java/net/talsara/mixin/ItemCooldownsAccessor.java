/*
 * Exposes class_1796's map field_8024 and int field_8025 as getters; the wildcard value type lets
 * callers read keys but not name the entries' type.
 */
package net.talsara.mixin;

import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1796;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1796.class)
public interface ItemCooldownsAccessor {

    /** Per-item cooldown entries. */
    @Accessor("field_8024")
    Map<class_1792, ?> tma$getCooldowns();

    /** Current cooldown tick count. */
    @Accessor("field_8025")
    int tma$getTickCount();
}
