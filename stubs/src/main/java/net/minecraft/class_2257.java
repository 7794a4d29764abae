// Stand-in for Minecraft's BlockStateArgumentType (class_2257): a block id with optional [property=value,...].
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.HashMap;
import java.util.Map;

public class class_2257 implements ArgumentType<class_2247> {
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK =
            new DynamicCommandExceptionType(id -> BuiltInExceptions.message("Unknown block type '" + id + "'"));
    private final class_2378<class_2248> blocks;

    private class_2257(class_2378<class_2248> blocks) {
        this.blocks = blocks;
    }

    public static class_2257 method_9653(class_7157 registryAccess) {
        return new class_2257(registryAccess.registry(class_7924.<class_2248>of("block")));
    }

    public static class_2247 method_9655(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2247.class);
    }

    @Override
    public class_2247 parse(StringReader reader) throws CommandSyntaxException {
        class_2960 id = class_2232.readKnownId(reader, blocks, unknown -> UNKNOWN_BLOCK.createWithContext(reader, unknown));
        Map<String, String> properties = new HashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                reader.skipWhitespace();
                String property = reader.readUnquotedString();
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                // Property names and values are kept unchecked; vanilla rejects unknown
                // properties, invalid values and duplicates.
                properties.put(property, reader.readUnquotedString());
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                }
            }
            // Vanilla also reads block entity data in braces after the properties; this stub stops
            // here.
            reader.expect(']');
        }
        return new class_2247(blocks.method_10223(id).getState(properties));
    }
}
