/*
 * Exposes field_7752 of class_1702 as a read-only float getter generated by Mixin.
 */
package net.talsara.mixin;

import net.minecraft.class_1702;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1702.class)
public interface FoodDataAccessor {

    /** The current exhaustion level. */
    @Accessor("field_7752")
    float tma$getExhaustionLevel();
}
