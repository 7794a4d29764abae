// Stand-in for Apoli's CooldownPower: a power usable again once its cooldown (in world ticks) has passed.
package io.github.apace100.apoli.power;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.util.HudRender;

import net.minecraft.class_1309;
import net.minecraft.class_2503;
import net.minecraft.class_2514;
import net.minecraft.class_2520;

public class CooldownPower extends Power {
    private final int cooldownDuration;
    private long lastUseTime = Long.MIN_VALUE / 2;

    /**
     * In this stub hudRender is dropped, while Apoli's CooldownPower keeps it to draw the cooldown
     * bar.
     */
    public CooldownPower(PowerType<?> type, class_1309 entity, int cooldownDuration, HudRender hudRender) {
        super(type, entity);
        this.cooldownDuration = cooldownDuration;
    }

    public boolean canUse() {
        return isActive() && entity.method_37908().method_8510() - lastUseTime >= cooldownDuration;
    }

    public void use() {
        lastUseTime = entity.method_37908().method_8510();
        PowerHolderComponent.syncPower(entity, type);
    }

    @Override
    public class_2520 toTag() {
        return class_2503.method_23251(lastUseTime);
    }

    @Override
    public void fromTag(class_2520 tag) {
        if (tag instanceof class_2514 number) lastUseTime = number.method_10699();
    }
}
