package net.talsara.mixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the chunk map's private entity map, keyed by entity id. */
@Mixin(class_3898.class)
public interface ChunkMapAccessor {
    /**
     * The value type is a wildcard, so callers cast the entries themselves.
     */
    @Accessor("field_18242")
    Int2ObjectMap<?> tma$getEntityMap();
}
