// Stand-in for Minecraft's PlaySoundFromEntityS2CPacket (class_2765): a sound that follows an entity.
package net.minecraft;

public record class_2765(class_6880<class_3414> sound, class_3419 category, int entityId, float volume, float pitch, long seed)
        implements class_2596<class_2602> {
    public class_2765(class_6880<class_3414> sound, class_3419 category, class_1297 entity, float volume, float pitch, long seed) {
        this(sound, category, entity.method_5628(), volume, pitch, seed);
    }
}
