// Stand-in for Minecraft's class_8043: an S2C packet about one entity itself, which a disguise lets
// through unchanged (DisguiseTracker.passes); only its entity id is kept.
package net.minecraft;

public record class_8043(int entityId) implements class_2596<class_2602> {
}
