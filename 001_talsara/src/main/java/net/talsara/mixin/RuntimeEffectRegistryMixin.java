/*
 * Lets a simple registry add and remove CustomMobEffect entries at runtime. It acts only when the
 * registry's key equals class_7924.field_41208 and does nothing for any other registry.
 * Registration sets tma$allowWrite so the two write-check hooks are skipped meanwhile, and clears
 * it in finally even if a register call throws. Removal strips custom entries from every lookup
 * map, drops the cached holder order, and shrinks the id list so new ids start after the last
 * remaining entry. Removal followed by registration gives a reload of the custom set.
 */
package net.talsara.mixin;

import com.mojang.serialization.Lifecycle;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.talsara.overgrown.CustomMobEffect;
import net.talsara.overgrown.RuntimeEffectRegistry;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2370.class)
public abstract class RuntimeEffectRegistryMixin<T> implements RuntimeEffectRegistry {

	@Shadow
	@Final
	private class_5321<? extends class_2378<T>> field_41126;

	@Shadow
	@Final
	private ObjectList<class_6880.class_6883<T>> field_26682;

	@Shadow
	@Final
	private Object2IntMap<T> field_26683;

	@Shadow
	@Final
	private Map<class_2960, class_6880.class_6883<T>> field_11107;

	@Shadow
	@Final
	private Map<class_5321<T>, class_6880.class_6883<T>> field_25067;

	@Shadow
	@Final
	private Map<T, class_6880.class_6883<T>> field_36461;

	@Shadow
	@Final
	private Map<T, Lifecycle> field_26731;

	@Shadow
	private int field_11109; // nextId

	@Shadow
	private List<class_6880.class_6883<T>> field_36634; // holderOrder

	@Unique
	private boolean tma$allowWrite;

	/**
	 * Both write checks are cancelled only while tma$allowWrite is true. Outside
	 * tma$registerCustomEffects every write is checked as usual.
	 */
	@Inject(method = "method_45939()V", at = @At("HEAD"), cancellable = true)
	private void tma$allowRuntimeWrite(CallbackInfo ci) {
		if (this.tma$allowWrite) {
			ci.cancel();
		}
	}

	@Inject(method = "method_40274(Lnet/minecraft/class_5321;)V", at = @At("HEAD"), cancellable = true) // validateWrite
	private void tma$allowRuntimeWriteKey(class_5321<T> resourceKey, CallbackInfo ci) {
		if (this.tma$allowWrite) {
			ci.cancel();
		}
	}

	@Override
	public void tma$removeCustomEffects() {
		if (!this.field_41126.equals(class_7924.field_41208)) {
			return;
		}

		// Holder-valued maps are matched through tma$isCustom. The value-keyed maps below are
		// matched on the value's type directly.
		this.field_25067.values().removeIf(RuntimeEffectRegistryMixin::tma$isCustom);
		this.field_11107.values().removeIf(RuntimeEffectRegistryMixin::tma$isCustom);
		this.field_36461.keySet().removeIf(value -> value instanceof CustomMobEffect);
		this.field_26683.keySet().removeIf(value -> value instanceof CustomMobEffect);
		this.field_26731.keySet().removeIf(value -> value instanceof CustomMobEffect);

		// Drop the cached holder order so it is rebuilt.
		this.field_36634 = null;

		// Null out custom entries, then trim trailing nulls and reset the next id to the new size.
		for (int i = 0; i < this.field_26682.size(); i++) {
			// Entries are nulled rather than removed, because a list position is an entry's raw
			// id. Shifting later entries would change the ids of the effects that stay.
			if (tma$isCustom(this.field_26682.get(i))) {
				this.field_26682.set(i, null);
			}
		}

		// Example: [A, custom, B, custom, custom] becomes [A, null, B, null, null]. Trimming
		// leaves size 3 and the next id becomes 3. The null at index 1 stays as a gap.
		int size = this.field_26682.size();
		while (size > 0 && this.field_26682.get(size - 1) == null) {
			size--;
		}
		// ObjectList.size(int) truncates the list to the new length.
		this.field_26682.size(size);
		this.field_11109 = size;
	}

	@Override
	public void tma$registerCustomEffects(List<CustomMobEffect> effects) {
		if (!this.field_41126.equals(class_7924.field_41208)) {
			return;
		}

		// The flag must be set before the loop because each register call runs the write checks
		// that the hooks above skip only while it is true.
		this.tma$allowWrite = true;
		try {
			for (CustomMobEffect effect : effects) {
				// Each effect is keyed by this registry's key plus effect.id. It takes the next id
				// after the trimmed list.
				class_2378.method_39197(
					(class_2378) this,
					class_5321.method_29179(this.field_41126, effect.id),
					effect
				);
			}
		} finally {
			this.tma$allowWrite = false;
		}
	}

	@Unique
    private static boolean tma$isCustom(class_6880.class_6883<?> reference) {
        // The null check covers gaps left by earlier removals. The method_40227 check runs before
        // the holder's value is read.
        return reference != null && reference.method_40227() && reference.comp_349() instanceof CustomMobEffect;
    }
}
