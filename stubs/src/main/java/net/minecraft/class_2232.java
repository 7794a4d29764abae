// Stand-in for Minecraft's IdentifierArgumentType (class_2232): a namespaced id such as "mypack:score".
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Function;

public class class_2232 implements ArgumentType<class_2960> {
    private static final SimpleCommandExceptionType INVALID_ID =
            new SimpleCommandExceptionType(BuiltInExceptions.message("Invalid ID"));

    public static class_2232 method_9441() {
        return new class_2232();
    }

    public static class_2960 method_9443(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2960.class);
    }

    @Override
    public class_2960 parse(StringReader reader) throws CommandSyntaxException {
        return readId(reader);
    }

    /** Reads the characters an id may hold and parses them; shared by the registry-backed arguments. */
    static class_2960 readId(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "0123456789abcdefghijklmnopqrstuvwxyz_:/.-".indexOf(reader.peek()) >= 0) {
            reader.skip();
        }
        class_2960 id = class_2960.method_12829(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw INVALID_ID.createWithContext(reader);
        }
        return id;
    }

    /** Reads an id that must name an entry of the registry; else fails with unknown's error, the cursor back at the id. */
    static class_2960 readKnownId(StringReader reader, class_2378<?> registry, Function<class_2960, CommandSyntaxException> unknown)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        class_2960 id = readId(reader);
        if (registry.method_10250(id)) return id;
        reader.setCursor(start);
        throw unknown.apply(id);
    }
}
