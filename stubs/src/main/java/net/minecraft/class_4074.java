// Stand-in for Minecraft's StatusEffectSpriteManager (class_4074).
package net.minecraft;

public class class_4074 extends class_4075 {
    public class_1058 method_18663(class_1291 effect) {
        return method_18667(class_7923.field_41174.method_10221(effect));
    }
}
