// Stand-in for Minecraft's PersistentProjectileEntity (class_1665): flies by its velocity, hits the first entity on its way.
package net.minecraft;

public class class_1665 extends class_1297 {
    private class_1297 owner;
    private boolean critical;
    private double damage = 2.0;

    public class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }
    public class_1297 method_24921() { return owner; }
    public void setOwner(class_1297 owner) { this.owner = owner; }
    public boolean method_7443() { return critical; }
    public void setCritical(boolean critical) { this.critical = critical; }

    @Override protected void tickMovement() {
        class_243 from = method_19538(), v = method_18798();
        for (int i = 1; i <= 4 && !method_31481(); i++) {
            class_243 point = from.method_1019(new class_243(v.field_1352 * i / 4, v.field_1351 * i / 4, v.field_1350 * i / 4));
            for (class_1297 target : method_37908().method_8333(this, method_5829().method_18804(v).method_1014(1.0),
                    e -> e != owner && e instanceof class_1309 && e.method_5805())) {
                if (target.method_5829().method_1014(0.3).method_1006(point)) {
                    method_7454(new class_3966(target, point));
                    return;
                }
            }
        }
        super.tickMovement();
        if (method_24828()) method_18800(0, 0, 0);
    }
    protected void method_7454(class_3966 hit) {
        class_243 v = method_18798();
        double speed = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1351 * v.field_1351 + v.field_1350 * v.field_1350);
        int amount = (int) Math.ceil(Math.max(0.0, speed * damage));
        // Minecraft adds a random 0 to amount/2 + 1 here; the stub always adds the top: speed 3
        // and damage 2 give 6, and a critical hit gives 10, not 6 to 10.
        if (critical) amount += amount / 2 + 1;
        hit.method_17782().method_5643(new class_1282("arrow", this, owner), amount);
        remove(class_5529.field_26999);
    }
}
