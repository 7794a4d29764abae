// Stand-in for Minecraft's EntityPositionS2CPacket (class_2777): an entity's absolute position and rotation.
package net.minecraft;

public record class_2777(int entityId, double x, double y, double z, float yaw, float pitch) implements class_2596<class_2602> {
    public class_2777(class_1297 entity) {
        this(entity.method_5628(), entity.method_23317(), entity.method_23318(), entity.method_23321(),
                entity.method_36454(), entity.method_36455());
    }
}
