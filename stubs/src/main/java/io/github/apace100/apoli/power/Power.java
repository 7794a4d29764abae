// Stand-in for Apoli's Power: one power of one entity, active while all its conditions hold.
package io.github.apace100.apoli.power;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_2520;

public class Power {
    protected PowerType<?> type;
    protected class_1309 entity;
    private final List<Predicate<class_1297>> conditions = new ArrayList<>();
    private boolean ticking;
    private boolean tickingWhenInactive;

    public Power(PowerType<?> type, class_1309 entity) {
        this.type = type;
        this.entity = entity;
    }

    public void addCondition(Predicate<class_1297> condition) {
        conditions.add(condition);
    }

    public PowerType<?> getType() {
        return type;
    }

    public boolean isActive() {
        for (Predicate<class_1297> condition : conditions) {
            if (!condition.test(entity)) return false;
        }
        return true;
    }

    protected void setTicking() {
        setTicking(false);
    }

    protected void setTicking(boolean whenInactive) {
        this.ticking = true;
        this.tickingWhenInactive = whenInactive;
    }

    public boolean shouldTick() {
        return ticking;
    }

    public boolean shouldTickWhenInactive() {
        return tickingWhenInactive;
    }

    public void tick() {
    }

    /** Called when the power is granted or loaded with its entity. */
    public void onAdded() {
    }

    /** Called when the power leaves its entity. */
    public void onRemoved() {
    }

    /** Called when the power is revoked for good, after onRemoved. */
    public void onLost() {
    }

    public class_2520 toTag() {
        return new class_2487();
    }

    public void fromTag(class_2520 tag) {
    }
}
