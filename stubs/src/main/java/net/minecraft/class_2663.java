// Stand-in for Minecraft's class_2663: an entity's status byte, an S2C packet about the entity itself, which a
// disguise lets through unchanged (DisguiseTracker.passes).
package net.minecraft;

public record class_2663(int entityId, byte status) implements class_2596<class_2602> {
    public class_2663(class_1297 entity, byte status) {
        this(entity.method_5628(), status);
    }
}
