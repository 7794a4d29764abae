/*
 * Registers tma with <targets> <command>, which fills a greedy command string separately for each
 * selected entity through WithVariables and then runs every filled copy. All targets are filled
 * first and executed second, each with a source derived for its own target. The command's result
 * is the sum of the per-target results.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.talsara.variables.WithVariables;

public final class WithCommand {
    /**
     * Turns a fill failure into a command error that names the entity by its display string and
     * carries the underlying exception message.
     */
    private static final Dynamic2CommandExceptionType FILL_FAILED = new Dynamic2CommandExceptionType(
            (entity, message) -> class_2561.method_43470("Couldn't fill in the command for " + entity + ": " + message));

    private WithCommand() {}

    /**
     * Pairs each filled string with the entity it was filled for, so the dispatch loop can derive
     * the matching source.
     */
    private record Filled(class_1297 target, String command) {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("tma").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("with")
                        .then(class_2170.method_9244("targets", class_2186.method_9306())
                                .then(class_2170.method_9244("command", StringArgumentType.greedyString())
                                        .executes(WithCommand::run)))));
    }

    private static int run(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String command = StringArgumentType.getString(ctx, "command");

        // Fill the command for every target before dispatching anything, so one
        // malformed target cancels the run instead of leaving it half-applied.
        List<Filled> filled = new ArrayList<>();
        for (class_1297 target : class_2186.method_9317(ctx, "targets")) {
            try {
                filled.add(new Filled(target, WithVariables.fillCommand(command, target)));
            } catch (RuntimeException exception) {
                // Only RuntimeException is caught here; the first failing target ends the loop and
                // its message becomes the second part of FILL_FAILED.
                throw FILL_FAILED.create(target.method_5476().getString(), exception.getMessage());
            }
        }

        class_2168 source = ctx.getSource();
        int total = 0;
        // Results are summed, so two targets whose commands return 1 and 3 make the whole run
        // return 4.
        for (Filled each : filled) {
            total += source.method_9211().method_3734().method_44252(source.method_9232(each.target()), each.command());
        }
        return total;
    }
}
