// Stand-in for Minecraft's Texts (class_2564): resolves a text for a command source. Only literal and
// translatable contents exist here, so resolving rebuilds the tree with its arguments resolved.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2564 {

    public static class_5250 method_10881(class_2168 source, class_2561 text, class_1297 sender, int depth)
            throws CommandSyntaxException {
        class_7417 content = text.method_10851();
        if (content instanceof class_2588 t && depth < 100) {
            Object[] args = t.method_11023().clone();
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof class_2561 arg) args[i] = method_10881(source, arg, sender, depth + 1);
            }
            content = new class_2588(t.method_11022(), t.method_48323(), args);
        }
        class_5250 out = class_5250.method_43477(content).method_10862(text.method_10866());
        for (class_2561 sibling : text.method_10855()) {
            out.method_10852(depth < 100 ? method_10881(source, sibling, sender, depth + 1) : sibling);
        }
        return out;
    }
}
