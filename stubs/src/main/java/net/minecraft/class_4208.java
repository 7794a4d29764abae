// Stand-in for Minecraft's GlobalPos (class_4208): a dimension and a block position.
package net.minecraft;

public record class_4208(class_5321<class_1937> method_19442, class_2338 method_19446) {
}
