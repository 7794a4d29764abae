// Stand-in for Apoli's PowerTypeArgumentType: a command argument naming a power type by id.
package io.github.apace100.apoli.command;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class PowerTypeArgumentType implements ArgumentType<class_2960> {
    private static final DynamicCommandExceptionType INVALID_ID =
        new DynamicCommandExceptionType(id -> class_2561.method_43470("Invalid power id: " + id));

    public static PowerTypeArgumentType power() {
        return new PowerTypeArgumentType();
    }

    @Override
    public class_2960 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        class_2960 id = class_2960.method_12829(text);
        if (id == null) {
            reader.setCursor(start);
            throw INVALID_ID.createWithContext(reader, text);
        }
        return id;
    }
}
