// Stand-in for Minecraft's RegistryEntryReferenceArgumentType (class_7733): an id that must name an
// entry of one registry; parsed into a reference to that entry.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class class_7733<T> implements ArgumentType<class_6880.class_6883<T>> {
    private static final Dynamic2CommandExceptionType NOT_FOUND = new Dynamic2CommandExceptionType(
            (id, registry) -> BuiltInExceptions.message("Can't find element '" + id + "' of type '" + registry + "'"));
    private static final DynamicCommandExceptionType NOT_SUMMONABLE = new DynamicCommandExceptionType(
            id -> BuiltInExceptions.message("Can't summon " + id));
    private final class_2378<T> registry;

    private class_7733(class_2378<T> registry) {
        this.registry = registry;
    }

    public static <T> class_7733<T> method_45603(class_7157 registryAccess, class_5321<? extends class_2378<T>> key) {
        return new class_7733<>(registryAccess.registry(key));
    }

    @Override
    public class_6880.class_6883<T> parse(StringReader reader) throws CommandSyntaxException {
        class_2960 id = class_2232.readKnownId(reader, registry,
                unknown -> NOT_FOUND.createWithContext(reader, unknown, registry.key().method_29177()));
        // Builds a new reference on each parse; the real type returns the registry's own shared
        // entry.
        return new class_6880.class_6883<>(class_5321.method_29179(registry.key(), id), registry.method_10223(id));
    }

    /** The entity type argument, which must be one that can be summoned. */
    @SuppressWarnings("unchecked")
    public static class_6880.class_6883<class_1299<?>> method_45610(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        class_6880.class_6883<class_1299<?>> entry = context.getArgument(name, class_6880.class_6883.class);
        if (!entry.comp_349().isSummonable()) {
            throw NOT_SUMMONABLE.create(class_1299.method_5890(entry.comp_349()));
        }
        return entry;
    }
}
