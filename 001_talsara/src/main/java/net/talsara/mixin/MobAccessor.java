/*
 * Exposes the two class_1355 fields of class_1308, field_6201 and field_6185, as getters generated
 * by Mixin.
 */
package net.talsara.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_1355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1308.class)
public interface MobAccessor {

    @Accessor("field_6201")
    class_1355 tma$getGoalSelector();

    @Accessor("field_6185")
    class_1355 tma$getTargetSelector();
}
