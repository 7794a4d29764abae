// Stand-in for Minecraft's EntitySetHeadYawS2CPacket (class_2726): an entity's head yaw, 256 steps a turn.
package net.minecraft;

public record class_2726(int entityId, byte headYaw) implements class_2596<class_2602> {
    public class_2726(class_1297 entity, byte headYaw) {
        this(entity.method_5628(), headYaw);
    }
}
