// Stand-in for Minecraft's PacketListener (class_2547): something that handles packets.
package net.minecraft;

public interface class_2547 {
}
