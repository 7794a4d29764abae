/*
 * Exposes class_1309's boolean field_6282 as a read-only getter generated by Mixin.
 */
package net.talsara.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1309.class)
public interface LivingEntityAccessor {

    /** The entity's jumping flag. */
    @Accessor("field_6282")
    boolean tma$isJumping();
}
