// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): the client's own player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    /** Looking through a spyglass: the view narrows to a tenth. */
    public boolean scoped;

    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    /** The FOV multiplier: the view as it widens with movement, scaled down by the FOV effect option. */
    public float method_3118() {
        if (scoped) return 0.1f;
        float widened = method_5624() ? 1.15f : 1.0f;
        return class_3532.method_16439(class_310.method_1551().field_1690.fovEffectScale, 1.0f, widened);
    }
}
