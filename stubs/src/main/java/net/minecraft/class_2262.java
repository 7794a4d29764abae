// Stand-in for Minecraft's BlockPosArgumentType (class_2262): x y z of a block, each absolute or
// relative (~, ^), resolved against the source's position.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2262 implements ArgumentType<class_2277.Coordinates> {
    public static class_2262 method_9698() {
        return new class_2262();
    }

    public static class_2338 method_48299(CommandContext<class_2168> context, String name) {
        return class_2338.method_49638(context.getArgument(name, class_2277.Coordinates.class).resolve(context.getSource()));
    }

    public static class_2338 method_9696(CommandContext<class_2168> context, String name) {
        return method_48299(context, name);
    }

    @Override
    public class_2277.Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return class_2277.read(reader, true);
    }
}
