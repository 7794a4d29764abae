// Stand-in for Minecraft's LivingEntity (class_1309): health, damage, effects, attributes, equipment, travel.
package net.minecraft;

import io.github.apace100.apoli.component.PowerHolderComponent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;


public class class_1309 extends class_1297 {
    private final Map<class_1320, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final class_1283 damageTracker = new class_1283(this);
    private final RandomSource random = new RandomSource();
    private float health;
    private float lastDamageTaken;
    private class_1309 attacker;
    private class_1799 activeItem = class_1799.field_8037;
    private boolean sleeping, fallFlying;
    public int field_6235;
    public int deathTime;
    public boolean field_6282;
    public float field_6283, field_6220;
    public float field_6241, field_6259;
    public float field_6251, field_6229;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132.of(type).forEach((attribute, value) -> attributes.put(attribute, new class_1324(attribute, value)));
        health = getMaxHealth();
        method_5841().track(9, health);
    }

    public static class_5132.class_5133 method_26827() {
        return new class_5132.class_5133().method_26867(class_5134.MAX_HEALTH).method_26867(class_5134.MOVEMENT_SPEED)
                .method_26867(class_5134.KNOCKBACK_RESISTANCE).method_26867(class_5134.ARMOR);
    }
    public class_1324 method_5996(class_1320 attribute) { return attributes.get(attribute); }
    public double method_26825(class_1320 attribute) {
        class_1324 instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("no attribute " + attribute.method_26830() + " on " + method_5864().name());
        return instance.method_6194();
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return attributes.containsKey(class_5134.MAX_HEALTH) ? (float) method_26825(class_5134.MAX_HEALTH) : 20.0F; }
    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
        method_5841().set(9, this.health);
    }
    public boolean method_29504() { return health <= 0.0F; }
    public boolean method_6101() { return method_37908().method_8320(method_24515()).method_27852(class_2248.LADDER); }
    @Override public boolean method_5805() { return super.method_5805() && !method_29504(); }
    public class_1283 getDamageTracker() { return damageTracker; }
    public class_1309 method_6124() { return attacker; }
    public RandomSource method_6051() { return random; }

    public boolean method_5643(class_1282 source, float amount) {
        // The raw amount is applied with no armor, protection, resistance or absorption reduction,
        // all of which Minecraft's damage path applies before health drops.
        if (method_37908().method_8608() || isInvulnerable() || method_29504()) return false;
        if (amount > 0.0F && method_6061(source)) return false;
        if (field_6008 > 10) {
            if (amount <= lastDamageTaken) return false;
            applyDamage(source, amount - lastDamageTaken);
            lastDamageTaken = amount;
        } else {
            lastDamageTaken = amount;
            field_6008 = 20;
            applyDamage(source, amount);
            field_6235 = 10;
        }
        if (method_37908() instanceof class_3218 level) level.emitGameEvent(source.method_5529(), class_5712.ENTITY_DAMAGE, method_19538());
        class_1297 by = source.method_5529();
        if (by instanceof class_1309 living) attacker = living;
        if (by != null) method_6005(0.4, by.method_23317() - method_23317(), by.method_23321() - method_23321());
        if (method_29504()) method_6078(source);
        return true;
    }
    protected void applyDamage(class_1282 source, float amount) {
        damageTracker.onDamage(source, amount);
        setHealth(getHealth() - amount);
    }
    public boolean method_6061(class_1282 source) {
        class_1297 from = source.method_5526();
        if (from == null || !method_6039()) return false;
        class_243 look = method_5828(1.0F);
        class_243 to = from.method_19538().method_1020(method_19538());
        return look.field_1352 * to.field_1352 + look.field_1350 * to.field_1350 > 0.0;
    }
    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - (attributes.containsKey(class_5134.KNOCKBACK_RESISTANCE) ? method_26825(class_5134.KNOCKBACK_RESISTANCE) : 0);
        if (strength <= 0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-4) return;
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2 - x / len * strength, method_24828() ? Math.min(0.4, v.field_1351 / 2 + strength) : v.field_1351,
                v.field_1350 / 2 - z / len * strength);
    }
    /**
     * Only notifies the killer, sends status 3 and fires the after-death event, whereas
     * Minecraft's onDeath also sets a dead flag and drops loot.
     */
    public void method_6078(class_1282 source) {
        if (method_31481()) return;
        if (source.method_5529() instanceof class_1309 killer) killer.onKilledOther(this);
        method_37908().method_8421(this, (byte) 3);
        if (!method_37908().method_8608()) ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }
    protected void onKilledOther(class_1309 victim) { }

    public Collection<class_1293> method_6026() { return effects.values(); }
    public boolean method_6059(class_1291 effect) { return effects.containsKey(effect); }
    public boolean method_6049(class_1293 effect) { return true; }
    public boolean method_37222(class_1293 effect, class_1297 source) {
        if (!method_6049(effect)) return false;
        class_1293 old = effects.get(effect.method_5579());
        if (old == null) {
            effects.put(effect.method_5579(), effect);
            method_6020(effect, source);
            return true;
        }
        // A successful upgrade triggers no hook here, where Minecraft calls
        // onStatusEffectUpgraded.
        return old.upgrade(effect);
    }
    public void method_26082(class_1293 effect, class_1297 source) {
        if (!method_6049(effect)) return;
        // Replacing an existing effect calls no hook, unlike Minecraft, which calls
        // onStatusEffectUpgraded.
        if (effects.put(effect.method_5579(), effect) == null) method_6020(effect, source);
    }
    public boolean method_6016(class_1291 effect) {
        class_1293 removed = effects.remove(effect);
        if (removed == null) return false;
        method_6129(removed);
        return true;
    }
    /**
     * Both hooks are empty, while Minecraft's apply and remove the effect's attribute modifiers
     * here.
     */
    protected void method_6020(class_1293 effect, class_1297 source) { }
    protected void method_6129(class_1293 effect) { }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void equipStack(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    @Override public class_5630 method_32318(int slot) {
        for (class_1304 equipmentSlot : class_1304.values()) {
            if (equipmentSlot.slotId() == slot) return new class_5630() {
                public class_1799 method_32327() { return method_6118(equipmentSlot); }
                public boolean method_32332(class_1799 stack) { equipStack(equipmentSlot, stack); return true; }
            };
        }
        return super.method_32318(slot);
    }
    public void setCurrentHand(class_1304 slot) { activeItem = method_6118(slot); }
    public void method_6021() { activeItem = class_1799.field_8037; }
    /**
     * True as soon as a shield is the active item, whereas Minecraft also requires it to have been
     * in use for at least 5 ticks.
     */
    public boolean method_6039() { return !activeItem.method_7960() && activeItem.method_7909() == class_1802.field_8255; }
    public boolean method_6113() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }
    /** Lies down in the bed at pos. */
    public void sleep(class_2338 pos) {
        sleeping = true;
        EntitySleepEvents.START_SLEEPING.invoker().onStartSleeping(this, pos);
    }
    public boolean method_6128() { return fallFlying; }
    public void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }
    public void setJumping(boolean jumping) { field_6282 = jumping; }

    /**
     * Writes only health and effects, where Minecraft also saves hurt and death time, absorption,
     * attributes and brain memories.
     */
    @Override protected void writeCustomData(class_2487 nbt) {
        nbt.method_10566("Health", class_2494.method_23244(health));
        class_2499 list = new class_2499();
        for (class_1293 effect : effects.values()) list.add(effect.method_5582(new class_2487()));
        nbt.method_10566("active_effects", list);
    }
    @Override protected void readCustomData(class_2487 nbt) {
        if (nbt.method_10580("Health") instanceof class_2514 h) setHealth(h.method_10700());
        for (class_2520 element : nbt.method_10554("active_effects", 10)) {
            class_1293 effect = class_1293.method_5583((class_2487) element);
            if (effect != null) method_26082(effect, null);
        }
    }
    @Override public float method_5791() { return field_6241; }
    @Override public void method_5847(float headYaw) { field_6241 = headYaw; }
    public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }

    @Override protected void baseTick() {
        field_6220 = field_6283;
        field_6259 = field_6241;
        field_6229 = field_6251;
        if (field_6235 > 0) field_6235--;
        if (field_6008 > 0) field_6008--;
        for (class_1293 effect : new ArrayList<>(effects.values())) {
            if (!effect.tick()) {
                effects.remove(effect.method_5579());
                method_6129(effect);
            }
        }
        // Cardinal Components ticks Apoli's power component with its entity, on the server.
        if (!method_37908().method_8608()) PowerHolderComponent.KEY.maybeGet(this).ifPresent(PowerHolderComponent::serverTick);
        if (method_29504() && ++deathTime >= 20 && !(this instanceof class_1657)) remove(class_5529.field_26998);
    }
    @Override protected void tickMovement() {
        if (field_6282 && method_24828()) {
            class_243 v = method_18798();
            method_18800(v.field_1352, 0.42, v.field_1350);
        }
        method_6091(new class_243(0, 0, 0));
        method_6070();
    }
    public void method_6091(class_243 movementInput) {
        move();
        class_243 v = method_18798();
        // Ground slipperiness is fixed at 0.6 and movementInput is ignored, whereas Minecraft uses
        // the slipperiness of the block below and adds the input to the velocity.
        float slip = method_24828() ? 0.6F * 0.91F : 0.91F;
        double vy = hasNoGravity() ? v.field_1351 : v.field_1351 - 0.08;
        method_18800(v.field_1352 * slip, vy * 0.98F, v.field_1350 * slip);
    }
    protected void method_6070() {
        for (class_1297 other : method_37908().method_8333(this, method_5829(), e -> e instanceof class_1309 && !e.method_7325())) {
            double dx = other.method_23317() - method_23317(), dz = other.method_23321() - method_23321();
            double d = Math.max(Math.abs(dx), Math.abs(dz));
            if (d >= 0.01) {
                class_243 v = other.method_18798();
                other.method_18800(v.field_1352 + dx / d * 0.05, v.field_1351, v.field_1350 + dz / d * 0.05);
            }
        }
    }
}
