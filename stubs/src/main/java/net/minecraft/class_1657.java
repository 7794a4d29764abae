// Stand-in for Minecraft's PlayerEntity (class_1657): profile, hunger, experience, cooldowns, inventories, attacks.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Optional;

public class class_1657 extends class_1309 {
    /** The open container; the stand-in keeps only how often it was synced. */
    public static class ScreenHandler {
        public int syncs;
        public void method_7623() { syncs++; }
    }

    private final GameProfile profile;
    private final class_1702 hunger = new class_1702();
    private final class_1796 cooldowns = new class_1796();
    private final class_1661 inventory = new class_1661();
    private final SimpleInventory enderChest = new SimpleInventory(27);
    public ScreenHandler field_7512 = new ScreenHandler();
    public float field_7510;
    public int experienceLevel;
    private int lastAttackedTicks;
    private class_4208 lastDeathPos;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
    }

    public static class_5132.class_5133 method_26956() {
        return class_1309.method_26827().method_26867(class_5134.ATTACK_DAMAGE).method_26867(class_5134.ATTACK_SPEED);
    }

    public GameProfile method_7334() { return profile; }
    @Override public String method_5820() { return profile.getName(); }
    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }
    public class_1702 method_7344() { return hunger; }
    public class_1796 method_7357() { return cooldowns; }
    public class_1661 method_31548() { return inventory; }
    public SimpleInventory method_7274() { return enderChest; }
    public Optional<class_4208> method_43122() { return Optional.ofNullable(lastDeathPos); }
    @Override public boolean method_7325() { return false; }
    public void method_7353(class_2561 message, boolean overlay) { }
    @Override public class_1799 method_6118(class_1304 slot) { return inventory.equipped(slot); }
    @Override public void equipStack(class_1304 slot, class_1799 stack) { inventory.equip(slot, stack); }
    @Override public class_5630 method_32318(int slot) {
        if (slot >= 0 && slot < inventory.method_5439()) return class_5630.method_32328(inventory, slot);
        if (slot >= 200 && slot < 200 + enderChest.method_5439()) return class_5630.method_32328(enderChest, slot - 200);
        return super.method_32318(slot);
    }

    public void addExperience(int points) {
        field_7510 += points / (float) (experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9
                : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2);
        // Leftover progress carries over unscaled, unlike Minecraft, which rescales it to the next
        // level: 10 points at level 0 give 10/7 ≈ 1.43, so level 1 at 0.43 here, not 3/9 ≈ 0.33.
        while (field_7510 >= 1.0F) {
            field_7510 -= 1.0F;
            experienceLevel++;
        }
    }

    public float method_7261(float baseTime) {
        double speed = method_5996(class_5134.ATTACK_SPEED) == null ? 4.0 : method_26825(class_5134.ATTACK_SPEED);
        return Math.max(0.0F, Math.min(1.0F, (lastAttackedTicks + baseTime) / (float) (20.0 / speed)));
    }
    public void method_7324(class_1297 target) {
        float damage = method_5996(class_5134.ATTACK_DAMAGE) == null ? 1.0F : (float) method_26825(class_5134.ATTACK_DAMAGE);
        float progress = method_7261(0.5F);
        damage *= 0.2F + progress * progress * 0.8F;
        boolean crit = progress > 0.9F && field_6017 > 0.0F && !method_24828() && !method_6101() && !method_5765() && !method_5799()
                && !method_6059(class_1294.field_5919) && !method_5624() && target instanceof class_1309;
        if (crit) damage *= 1.5F;
        lastAttackedTicks = 0;
        if (target.method_5643(new class_1282("player", this, this), damage) && crit) method_7277(target);
        // Knockback, sweep and enchantment bonuses are absent, and exhaustion is added even on a
        // failed hit; Minecraft adds it only when the hit lands.
        method_7344().addExhaustion(0.1F);
    }
    public void method_7277(class_1297 target) { }

    @Override public void method_6078(class_1282 source) {
        lastDeathPos = new class_4208(method_37908().method_27983(), method_24515());
        super.method_6078(source);
    }
    @Override protected void baseTick() {
        super.baseTick();
        lastAttackedTicks++;
        hunger.update(this);
        cooldowns.update();
    }
}
