/*
 * Hands the resource manager to CustomEffects.stage at the head of the static reload that builds
 * the server's data-pack contents, before any of that reload runs. The other reload arguments pass
 * through untouched, and the reload's future is returned unchanged.
 */
package net.talsara.mixin;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.class_2170;
import net.minecraft.class_3300;
import net.minecraft.class_5350;
import net.minecraft.class_5455;
import net.minecraft.class_7699;
import net.talsara.overgrown.CustomEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_5350.class)
public abstract class ReloadCustomEffectsMixin {

	@Inject(method = "method_29466", at = @At("HEAD"))
	private static void tma$stageCustomEffects(class_3300 resources, class_5455.class_6890 registries,
			class_7699 features, class_2170.class_5364 selection, int functionLevel, Executor backgroundExecutor,
			Executor gameExecutor, CallbackInfoReturnable<CompletableFuture<class_5350>> cir) {
		CustomEffects.stage(resources);
	}
}
