package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.talsara.variables.WithVariables;

/**
 * {@code /opp with <targets> <command>} — runs {@code <command>} once per target with
 * its placeholders (see {@link WithVariables}) filled in per target entity.
 *
 * <p>Every placeholder is resolved for every target up front, so a malformed one fails
 * the whole command before anything runs.
 */
public final class WithCommand {

    private WithCommand() {}

    /**
     * The first argument is the target's display text and the second the exception message. A null
     * message prints as "null".
     */
    private static final Dynamic2CommandExceptionType FILL_FAILED =
            new Dynamic2CommandExceptionType((entity, message) ->
                    class_2561.method_43470("Couldn't fill in the command for " + entity + ": " + message));

    /**
     * Keeps each target paired with its filled command, so the run loop needs no second fill.
     */
    private record Filled(class_1297 target, String command) {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("opp")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("with")
                        .then(class_2170.method_9244("targets", class_2186.method_9306())
                                .then(class_2170.method_9244("command", StringArgumentType.greedyString())
                                        .executes(WithCommand::run)))));
    }

    /**
     * With no targets, nothing runs and 0 is returned.
     */
    private static int run(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        String template = StringArgumentType.getString(context, "command");
        Collection<? extends class_1297> targets = class_2186.method_9317(context, "targets");

        // Fill everything before running anything — a bad placeholder aborts the command
        // with nothing executed, not halfway through.
        List<Filled> filled = new ArrayList<>();
        for (class_1297 target : targets) {
            try {
                filled.add(new Filled(target, WithVariables.fillCommand(template, target)));
            } catch (RuntimeException e) {
                // Only RuntimeException is converted. It becomes a syntax error naming the target,
                // and no command has run yet.
                throw FILL_FAILED.create(target.method_5476().getString(), e.getMessage());
            }
        }

        // Run each filled command from a source bound to its own target, so @s means
        // the target, not the runner.
        class_2168 source = context.getSource();
        // The sum of every command's result. For example, three targets each returning 1 give 3.
        int total = 0;
        // Commands run in target order, so each one sees the effects of the ones before it.
        for (Filled each : filled) {
            total += source.method_9211().method_3734()
                    .method_44252(source.method_9232(each.target()), each.command());
        }
        return total;
    }
}
