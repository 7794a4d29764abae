// Stand-in for Minecraft's EntityArgumentType (class_2186): one or many entities or players, given by
// name, UUID or selector, with the vanilla errors for too many, non-players and nothing found.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The stub does not override listSuggestions, so it offers no completions, where vanilla suggests
 * online player names and selectors.
 */
public class class_2186 implements ArgumentType<class_2300> {
    private static final SimpleCommandExceptionType TOO_MANY_ENTITIES = simple(
            "Only one entity is allowed, but the provided selector allows more than one");
    private static final SimpleCommandExceptionType TOO_MANY_PLAYERS = simple(
            "Only one player is allowed, but the provided selector allows more than one");
    private static final SimpleCommandExceptionType PLAYERS_ONLY = simple(
            "Only players may be affected by this command, but the provided selector includes entities");
    private static final SimpleCommandExceptionType NO_ENTITY = simple("No entity was found");
    private static final SimpleCommandExceptionType NO_PLAYER = simple("No player was found");

    private final boolean single;
    private final boolean playersOnly;

    private class_2186(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(BuiltInExceptions.message(text));
    }

    public static class_2186 method_9309() {
        return new class_2186(true, false);
    }

    public static class_2186 method_9306() {
        return new class_2186(false, false);
    }

    public static class_2186 method_9305() {
        return new class_2186(true, true);
    }

    public static class_2186 method_9308() {
        return new class_2186(false, true);
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        class_2300 selector = class_2300.parse(reader);
        if (single && selector.getLimit() > 1) {
            reader.setCursor(start);
            throw (playersOnly ? TOO_MANY_PLAYERS : TOO_MANY_ENTITIES).createWithContext(reader);
        }
        if (playersOnly && selector.includesNonPlayers() && !selector.isSenderOnly()) {
            reader.setCursor(start);
            throw PLAYERS_ONLY.createWithContext(reader);
        }
        return selector;
    }

    public static class_1297 method_9313(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        // Vanilla fails with the too-many-entities error when more than one entity is found; this
        // stub returns the first.
        List<class_1297> found = context.getArgument(name, class_2300.class).resolve(context.getSource());
        if (found.isEmpty()) {
            throw NO_ENTITY.create();
        }
        return found.get(0);
    }

    public static Collection<? extends class_1297> method_9317(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        List<class_1297> found = context.getArgument(name, class_2300.class).resolve(context.getSource());
        if (found.isEmpty()) {
            throw NO_ENTITY.create();
        }
        return found;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        Collection<class_3222> found = method_9312(context, name);
        // More than one player likewise gives the first here, where vanilla fails.
        return found.iterator().next();
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : context.getArgument(name, class_2300.class).resolve(context.getSource())) {
            if (entity instanceof class_3222 player) {
                players.add(player);
            }
        }
        if (players.isEmpty()) {
            throw NO_PLAYER.create();
        }
        return players;
    }
}
