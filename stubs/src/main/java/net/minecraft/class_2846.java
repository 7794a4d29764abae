// Stand-in for Minecraft's PlayerActionC2SPacket (class_2846): a player's block-breaking step on a block face.
package net.minecraft;

public record class_2846(class_2847 method_12363, class_2338 pos, class_2350 direction) implements class_2596<class_2547> {
    /** The three steps of breaking a block: started, aborted, finished. */
    public enum class_2847 {
        field_12968, field_12973, field_12974
    }
}
