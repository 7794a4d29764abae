// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636).
package net.minecraft;

public class class_636 {
    /** Lets go of the item the player is using. */
    public void method_2897(class_1657 player) {
        player.method_6021();
    }
}
