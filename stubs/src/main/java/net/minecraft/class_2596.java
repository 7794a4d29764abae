// Stand-in for Minecraft's Packet (class_2596): a packet handled by a listener of type T. Packets here
// are plain values handed over in process, so they carry data only.
package net.minecraft;

public interface class_2596<T extends class_2547> {
}
