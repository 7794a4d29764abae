// Stand-in for Minecraft's NetworkThreadUtils (class_2600). Packets are handled on the server thread here,
// so there is never anything to hand over to it.
package net.minecraft;

public final class class_2600 {

    public static <T extends class_2547> void method_11073(class_2596<T> packet, T listener, class_3218 world) {
    }
}
