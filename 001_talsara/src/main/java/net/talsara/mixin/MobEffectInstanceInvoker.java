package net.talsara.mixin;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Loads an effect instance of the given effect from NBT. */
@Mixin(class_1293.class)
public interface MobEffectInstanceInvoker {

    @Invoker("method_24275")
    static class_1293 tma$loadSpecifiedEffect(class_1291 type, class_2487 tag) {
        // Never runs, because Mixin replaces this body. Reaching it means the invoker was not
        // applied.
        throw new AssertionError();
    }
}
