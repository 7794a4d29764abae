/*
 * Client-only Mixin invoker: casting a class_4075 instance to this interface lets other code call
 * method_18667 to fetch a class_1058 by its class_2960 id.
 */
package net.talsara.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_2960;
import net.minecraft.class_4075;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the protected sprite lookup {@link class_4075#method_18667}.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4075.class)
public interface TextureAtlasHolderInvoker {

    @Invoker("method_18667")
    class_1058 tma$getSprite(class_2960 spriteId);
}
