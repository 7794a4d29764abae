/*
 * Registers the tma tickrate command tree and turns each subcommand into one TickRates.Change
 * applied to every selected entity. Each changing branch calls apply with exactly one of rate,
 * frozen, step, sprint or reset set, plus an action string. That string decides whether the
 * duration option is used and which feedback message is sent. The query branch instead reads
 * TickRates.describe for a single entity and reports its state.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2300;
import net.minecraft.class_2561;
import net.talsara.overgrown.TickRates;

public final class TickRateCommand {
    private TickRateCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The shared targets node is built first so every subcommand below can hang off it, giving
        // the shape tma tickrate <targets> <subcommand>; it is attached to the dispatcher only
        // after all branches have been added.
        RequiredArgumentBuilder<class_2168, class_2300> targets = class_2170.method_9244("targets", class_2186.method_9306());

        // CommandOptions.with adds an optional duration option to the rate argument, and the
        // argument type already bounds rate to 0 through TickRates.MAX_RATE, so apply only
        // receives values in that range.
        targets.then(class_2170.method_9247("rate").then(CommandOptions.with(
                class_2170.method_9244("rate", IntegerArgumentType.integer(0, TickRates.MAX_RATE)),
                List.of(CommandOptions.option("duration", IntegerArgumentType.integer(0))),
                ctx -> apply(ctx, IntegerArgumentType.getInteger(ctx, "rate"), null, null, null, false, "rate"))));
        // freeze is the only other branch that accepts duration, matching the takesDuration check
        // in apply; unfreeze, step, sprint and reset take no options.
        targets.then(CommandOptions.with(class_2170.method_9247("freeze"), List.of(
                        CommandOptions.option("duration", IntegerArgumentType.integer(0))),
                ctx -> apply(ctx, null, true, null, null, false, "freeze")));
        targets.then(class_2170.method_9247("unfreeze").executes(ctx -> apply(ctx, null, false, null, null, false, "unfreeze")));
        // step and sprint require at least one tick, so a count of zero is rejected while parsing
        // instead of reaching TickRates.
        targets.then(class_2170.method_9247("step").then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1))
                .executes(ctx -> apply(ctx, null, null, IntegerArgumentType.getInteger(ctx, "ticks"), null, false, "step"))));
        targets.then(class_2170.method_9247("sprint").then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1))
                .executes(ctx -> apply(ctx, null, null, null, IntegerArgumentType.getInteger(ctx, "ticks"), false, "sprint"))));
        targets.then(class_2170.method_9247("reset").executes(ctx -> apply(ctx, null, null, null, null, true, "reset")));
        targets.then(class_2170.method_9247("query").executes(TickRateCommand::query));

        // The requires predicate sits on the root node, so every subcommand inherits the same
        // method_9259(2) check.
        dispatcher.register(class_2170.method_9247("tma").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("tickrate").then(targets)));
    }

    /**
     * Builds a single Change shared by all targets and returns the number of entities it was
     * applied to. The nullable arguments pass straight into the Change, while reset is a plain
     * flag.
     */
    private static int apply(CommandContext<class_2168> ctx, Integer rate, Boolean frozen, Integer step, Integer sprint, boolean reset, String action) throws CommandSyntaxException {
        Collection<? extends class_1297> entities = class_2186.method_9317(ctx, "targets");
        // For actions other than rate and freeze, the Change carries null instead of a duration.
        boolean takesDuration = action.equals("rate") || action.equals("freeze");
        // Without the option, duration falls back to 0, which also leaves the message suffix below
        // empty.
        int duration = CommandOptions.has(ctx, "duration") ? IntegerArgumentType.getInteger(ctx, "duration") : 0;

        TickRates.Change change = new TickRates.Change(rate, frozen, step, sprint, reset, takesDuration ? duration : null);
        for (class_1297 entity : entities) {
            TickRates.apply(entity, change);
        }

        int count = entities.size();
        // For example, rate 10 on three entities with duration 40 gives Set the tick rate of 3
        // entities to 10 for 40 ticks, while one entity with no duration gives Set the tick rate
        // of 1 entity to 10.
        String noun = count == 1 ? "entity" : "entities";
        String message = switch (action) {
            case "rate" -> "Set the tick rate of " + count + " " + noun + " to " + rate;
            case "freeze" -> "Froze " + count + " " + noun;
            case "unfreeze" -> "Unfroze " + count + " " + noun;
            case "step" -> "Stepping " + count + " " + noun + " by " + step + " ticks";
            case "sprint" -> "Sprinting " + count + " " + noun + " for " + sprint + " ticks";
            default -> "Reset the tick rate of " + count + " " + noun;
        };
        String suffix = duration > 0 ? " for " + duration + " ticks" : "";
        ctx.getSource().method_9226(() -> class_2561.method_43470(message + suffix), true);
        return count;
    }

    /**
     * Reports only the first selected entity. The result is its rate, 0 while frozen, or
     * TickRates.BASE when describe returns null.
     */
    private static int query(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_1297 entity = class_2186.method_9317(ctx, "targets").iterator().next();
        int[] state = TickRates.describe(entity);
        String name = entity.method_5476().getString();

        if (state == null) {
            ctx.getSource().method_9226(() -> class_2561.method_43470(name + " ticks normally (20)"), false);
            return TickRates.BASE;
        }
        // The array is read by position: 0 is the rate, 1 marks frozen when equal to 1, 2 and 3
        // are step and sprint tick counts shown only when positive, and 4 is shown only when
        // non-negative. For example {5, 1, 0, 0, 30} gives name: rate 5, frozen, ends in 30 ticks,
        // and the command returns 0.
        StringBuilder summary = new StringBuilder(name + ": rate " + state[0]);
        if (state[1] == 1) summary.append(", frozen");
        if (state[2] > 0) summary.append(", stepping ").append(state[2]).append(" ticks");
        if (state[3] > 0) summary.append(", sprinting ").append(state[3]).append(" ticks");
        if (state[4] >= 0) summary.append(", ends in ").append(state[4]).append(" ticks");
        ctx.getSource().method_9226(() -> class_2561.method_43470(summary.toString()), false);
        return state[1] == 1 ? 0 : state[0];
    }
}
