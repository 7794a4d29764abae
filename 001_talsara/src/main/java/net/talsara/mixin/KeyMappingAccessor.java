/*
 * Client-only static accessor returning the map held in class_304's static field_1657.
 */
package net.talsara.mixin;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_304.class)
public interface KeyMappingAccessor {

    /** The global map of every registered mapping. */
    @Accessor("field_1657")
    static Map<String, class_304> tma$all() {
        // Mixin replaces this body; reaching the throw means the accessor was not applied.
        throw new AssertionError();
    }
}
