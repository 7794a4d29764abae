// Stand-in for Minecraft's AnimalEntity (class_1429): breeding age and breeding; plus an angerable animal (wolf).
package net.minecraft;

import java.util.UUID;

public class class_1429 extends class_1314 {
    public static class Wolf extends class_1429 implements class_5354 {
        private UUID angryAt;
        private int angerTime;

        public Wolf(class_1299<? extends Wolf> type, class_1937 world) { super(type, world); }
        public void method_29513(UUID angryAt) { this.angryAt = angryAt; }
        public void method_29514(int angerTime) { this.angerTime = angerTime; }
        @Override protected void baseTick() {
            super.baseTick();
            if (angerTime > 0 && --angerTime == 0) angryAt = null;
        }
    }

    public int breedingAge;

    public class_1429(class_1299<? extends class_1429> type, class_1937 world) {
        super(type, world);
    }
    public boolean method_6109() { return breedingAge < 0; }
    /**
     * Unlike Minecraft, the child comes from this animal's own entity type, not createChild; love
     * mode stays and no experience orbs drop.
     */
    public void method_24650(class_3218 world, class_1429 other) {
        class_1297 child = method_5864().method_5883(world);
        if (!(child instanceof class_1429 baby)) return;
        baby.breedingAge = -24000;
        baby.method_5808(method_23317(), method_23318(), method_23321(), 0.0F, 0.0F);
        breedingAge = 6000;
        other.breedingAge = 6000;
        world.method_8649(baby);
    }
    @Override protected void baseTick() {
        super.baseTick();
        if (breedingAge < 0) breedingAge++;
        else if (breedingAge > 0) breedingAge--;
    }
}
