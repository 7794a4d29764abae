// Stand-in for Minecraft's PlayerInteractItemC2SPacket (class_2886): a player using the item in a hand.
package net.minecraft;

public record class_2886(class_1268 hand) implements class_2596<class_2547> {
}
