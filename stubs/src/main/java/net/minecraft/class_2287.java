// Stand-in for Minecraft's ItemStackArgumentType (class_2287): an item id.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class class_2287 implements ArgumentType<class_2290> {
    private static final DynamicCommandExceptionType UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> BuiltInExceptions.message("Unknown item '" + id + "'"));
    private final class_2378<class_1792> items;

    private class_2287(class_2378<class_1792> items) {
        this.items = items;
    }

    public static class_2287 method_9776(class_7157 registryAccess) {
        return new class_2287(registryAccess.registry(class_7924.<class_1792>of("item")));
    }

    public static class_2290 method_9777(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2290.class);
    }

    @Override
    public class_2290 parse(StringReader reader) throws CommandSyntaxException {
        // Only an item id is read; Minecraft's item argument also parses components or NBT after
        // the id, which this stub leaves unread.
        class_2960 id = class_2232.readKnownId(reader, items, unknown -> UNKNOWN_ITEM.createWithContext(reader, unknown));
        return new class_2290(items.method_10223(id));
    }
}
