package net.talsara.mixin;

import net.minecraft.class_2824;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to the target entity id of a {@link class_2824}.
 */
@Mixin(class_2824.class)
public interface ServerboundInteractPacketAccessor {

    /**
     * Only a getter is generated, so the entity id can be read but not changed through this
     * interface.
     */
    @Accessor("field_12870")
    int tma$getEntityId();
}
