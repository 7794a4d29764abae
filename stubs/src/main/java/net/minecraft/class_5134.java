// Stand-in for Minecraft's EntityAttributes (class_5134): the vanilla attributes the host uses.
package net.minecraft;

public final class class_5134 {
    public static final class_1320 MAX_HEALTH = register("generic.max_health", new class_1329("attribute.name.generic.max_health", 20, 1, 1024));
    public static final class_1320 field_23717 = register("generic.follow_range", new class_1329("attribute.name.generic.follow_range", 32, 0, 2048));
    public static final class_1320 KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", new class_1329("attribute.name.generic.knockback_resistance", 0, 0, 1));
    public static final class_1320 MOVEMENT_SPEED = register("generic.movement_speed", new class_1329("attribute.name.generic.movement_speed", 0.7, 0, 1024));
    public static final class_1320 ATTACK_DAMAGE = register("generic.attack_damage", new class_1329("attribute.name.generic.attack_damage", 2, 0, 2048));
    public static final class_1320 ATTACK_SPEED = register("generic.attack_speed", new class_1329("attribute.name.generic.attack_speed", 4, 0, 1024));
    public static final class_1320 ARMOR = register("generic.armor", new class_1329("attribute.name.generic.armor", 0, 0, 30));

    /**
     * Marks every attribute tracked, where vanilla tracks only some, such as max health and
     * movement speed, not follow range.
     */
    private static class_1320 register(String name, class_1320 attribute) {
        return class_2378.method_10230(class_7923.field_41190, new class_2960("minecraft", name), attribute.method_26829(true));
    }
}
