// Stand-in for Minecraft's DonkeyEntity (class_1495): an animal type of its own so horse/donkey pairs can be told apart.
package net.minecraft;

public class class_1495 extends class_1429 {
    public class_1495(class_1299<? extends class_1495> type, class_1937 world) {
        super(type, world);
    }
}
