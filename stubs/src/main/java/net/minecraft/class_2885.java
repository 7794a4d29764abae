// Stand-in for Minecraft's PlayerInteractBlockC2SPacket (class_2885): a player using the item in a hand on a block face.
package net.minecraft;

public record class_2885(class_1268 hand, class_2338 pos, class_2350 side) implements class_2596<class_2547> {
}
