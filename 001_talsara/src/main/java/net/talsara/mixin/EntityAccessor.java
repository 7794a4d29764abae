package net.talsara.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the position of the block below that affects the entity's movement. */
@Mixin(class_1297.class)
public interface EntityAccessor {
    /**
     * Calls the entity's own method, so the result matches the one vanilla movement uses.
     */
    @Invoker("method_23314")
    class_2338 tma$getBlockPosBelowThatAffectsMyMovement();
}
