/*
 * Exposes the int field_8027 of the nested class class_1796$class_1797 through tma$getEndTime.
 */
package net.talsara.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net/minecraft/class_1796$class_1797")
public interface CooldownInstanceAccessor {
    @Accessor("field_8027")
    int tma$getEndTime();
}
