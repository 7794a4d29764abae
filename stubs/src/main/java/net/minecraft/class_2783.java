// Stand-in for Minecraft's EntityStatusEffectS2CPacket: a status effect shown on an entity (class_2783).
package net.minecraft;

public record class_2783(int entityId, class_1293 effect) implements class_2596<class_2602> {
}
