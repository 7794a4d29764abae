// Stand-in for Minecraft's GameMessageS2CPacket: a system message in chat or, as overlay, the action bar (class_7439).
package net.minecraft;

public record class_7439(class_2561 comp_763, boolean comp_906) implements class_2596<class_2602> {
}
