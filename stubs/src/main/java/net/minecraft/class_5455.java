// Stand-in for Minecraft's DynamicRegistryManager (class_5455): the registries a data pack load sees
// (class_6890 is its immutable form). Nothing is read from it here.
package net.minecraft;

public interface class_5455 {
    interface class_6890 extends class_5455 {
    }
}
