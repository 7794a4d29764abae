// Stand-in for Minecraft's TextContent (class_7417): what a text component says, without its siblings.
package net.minecraft;

public interface class_7417 {
    String text();
}
