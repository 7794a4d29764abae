// Stand-in for Minecraft's GameRenderer (class_757).
package net.minecraft;

public class class_757 {
    /** The entity last passed to method_3167 (null for a third-person camera). */
    public class_1297 cameraEntity;

    public void method_3167(class_1297 entity) {
        cameraEntity = entity;
    }
}
