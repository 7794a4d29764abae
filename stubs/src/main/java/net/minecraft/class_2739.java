// Stand-in for Minecraft's EntityTrackerUpdateS2CPacket: changed tracked data of an entity (class_2739).
package net.minecraft;

import java.util.List;

public record class_2739(int entityId, List<class_2945.class_7834<?>> trackedValues) implements class_2596<class_2602> {
}
