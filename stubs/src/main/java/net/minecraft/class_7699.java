// Stand-in for Minecraft's FeatureSet (class_7699): the enabled experimental features of a data pack load.
// Nothing is read from it here.
package net.minecraft;

public interface class_7699 {
}
