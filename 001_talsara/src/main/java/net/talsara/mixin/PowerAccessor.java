/*
 * Exposes the protected entity field of an Apoli power, the living entity holding it, to code
 * outside the power class.
 */
package net.talsara.mixin;

import io.github.apace100.apoli.power.Power;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Power.class, remap = false)
public interface PowerAccessor {

	@Accessor("entity")
	class_1309 tma$getEntity();
}
