/*
 * Exposes a setter for the entry list of the player-info packet. @Mutable lifts the final
 * modifier, so a built packet's entries can be replaced.
 */
package net.talsara.mixin;

import java.util.List;

import net.minecraft.class_2703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2703.class)
public interface PlayerInfoEntriesAccessor {

	@Mutable
	@Accessor("field_12369")
	void tma$setEntries(List<class_2703.class_2705> entries);
}
