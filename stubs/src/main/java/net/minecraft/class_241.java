// Stand-in for Minecraft's Vec2f (class_241): a pair of floats (a rotation: pitch, yaw).
package net.minecraft;

public class class_241 {
    public final float x;
    public final float y;

    public class_241(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
