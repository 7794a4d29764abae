// Stand-in for Minecraft's PacketCallbacks (class_7648): run around a packet's sending.
package net.minecraft;

public interface class_7648 {
}
