// Stand-in for Minecraft's PlayerRemoveS2CPacket: players taken off the player list (class_7828).
package net.minecraft;

import java.util.List;

public record class_7828(List<java.util.UUID> profileIds) implements class_2596<class_2602> {
}
