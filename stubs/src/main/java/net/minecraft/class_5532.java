// Stand-in for Minecraft's NoPenaltyTargeting (class_5532): random walk targets near a mob or away from a point.
package net.minecraft;

public final class class_5532 {

    /**
     * Always returns a point and checks no path or block here; the real method can return null.
     */
    public static class_243 method_31510(class_1314 mob, int horizontalRange, int verticalRange) {
        RandomSource random = mob.method_6051();
        return mob.method_19538().method_1031(random.nextInt(2 * horizontalRange + 1) - horizontalRange,
                random.nextInt(2 * verticalRange + 1) - verticalRange, random.nextInt(2 * horizontalRange + 1) - horizontalRange);
    }
    public static class_243 method_31511(class_1314 mob, int horizontalRange, int verticalRange, class_243 awayFrom) {
        class_243 away = mob.method_19538().method_1020(awayFrom);
        double len = Math.sqrt(away.field_1352 * away.field_1352 + away.field_1350 * away.field_1350);
        if (len < 1.0E-4) return method_31510(mob, horizontalRange, verticalRange);
        return mob.method_19538().method_1031(away.field_1352 / len * horizontalRange, 0, away.field_1350 / len * horizontalRange);
    }
}
