// Stand-in for Minecraft's ProfilelessChatMessageS2CPacket: a chat message without a sender profile (class_7827).
package net.minecraft;

public record class_7827(class_2561 comp_1097, class_2556.class_7603 comp_1098) implements class_2596<class_2602> {
}
