// Stand-in for Minecraft's PathAwareEntity (class_1314), plus a plain hostile walker (the zombie type).
package net.minecraft;

public class class_1314 extends class_1308 {
    public static class Zombie extends class_1314 {
        public Zombie(class_1299<? extends Zombie> type, class_1937 world) { super(type, world); }
    }

    public class_1314(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
    }
}
