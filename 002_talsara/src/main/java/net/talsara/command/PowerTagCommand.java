/*
 * Registers read-only subcommands under /opp powertag, gated by permission level 2, and answers
 * each one from PowerTags queries: list shows every tag with its power count, list <tag> shows one
 * tag's resolved powers and its written entries, and of <power> shows the tags that contain a
 * power. Each handler sends plain feedback lines and returns the count it reported as the command
 * result.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.talsara.power.PowerTags;

/**
 * {@code /opp powertag} — a read-only view of the power tags data packs define in
 * {@code opp_power_tags.json}: which tags exist, which powers each one gathers, and
 * which tags a given power belongs to.
 */
public final class PowerTagCommand {

    private PowerTagCommand() {}

    /**
     * Thrown only by listOne, so a misspelled tag gives an error instead of a listing.
     */
    private static final DynamicCommandExceptionType UNKNOWN_TAG =
            new DynamicCommandExceptionType(tag ->
                    class_2561.method_43470("No power tag " + tag + " is defined in any data/<namespace>/opp_power_tags.json"));

    /**
     * Suggestions call PowerTags.tags() each time they are requested, so they follow whatever tags
     * are defined at that moment.
     */
    private static final SuggestionProvider<class_2168> TAGS = (ctx, builder) ->
            class_2172.method_9265(PowerTags.tags(), builder);

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // "list" both executes on its own and accepts an optional tag. Because the tag is a
        // Brigadier string() argument, a tag containing characters outside the unquoted set, such
        // as ':', has to be typed in quotes.
        dispatcher.register(class_2170.method_9247("opp")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("powertag")
                        // without an argument: every defined tag
                        .then(class_2170.method_9247("list").executes(PowerTagCommand::listAll)
                                // or one tag: which powers it gathers
                                .then(class_2170.method_9244("tag", StringArgumentType.string()).suggests(TAGS)
                                        .executes(PowerTagCommand::listOne)))
                        // power → its tags
                        .then(class_2170.method_9247("of")
                                .then(class_2170.method_9244("power", class_2232.method_9441())
                                        .executes(PowerTagCommand::of)))));
    }

    /**
     * The header uses singular or plural by count: 1 gives "1 power tag" and 3 gives "3 power
     * tags".
     */
    private static int listAll(CommandContext<class_2168> ctx) {
        var tags = PowerTags.tags();
        ctx.getSource().method_9226(() ->
                class_2561.method_43470(tags.size() + " power tag" + (tags.size() == 1 ? "" : "s")), false);
        // Every defined tag is listed, even an empty one.
        for (String tag : tags) {
            // The size is read into a local before the lambda so the feedback captures a fixed
            // value.
            int n = PowerTags.powersIn(tag).size();
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                    "  " + tag + ": " + n + " power" + (n == 1 ? "" : "s")), false);
        }
        return tags.size();
    }

    private static int listOne(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        String tag = StringArgumentType.getString(ctx, "tag");
        // Existence is checked first, so an undefined tag fails with UNKNOWN_TAG before any
        // feedback is sent.
        if (!PowerTags.exists(tag)) throw UNKNOWN_TAG.create(tag);
        // The resolved power list can differ from the entries the tag is written with, which is
        // why the header prints both.
        List<String> powers = PowerTags.powersIn(tag);
        // Shows both the resolved powers and the entries the tag is written with.
        ctx.getSource().method_9226(() -> class_2561.method_43470(tag + ": "
                + powers.size() + " power" + (powers.size() == 1 ? "" : "s")
                + ", written as " + String.join(", ", PowerTags.entriesOf(tag))), false);
        for (String id : powers) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("  " + id), false);
        }
        // Returns the number of resolved powers, not the number of written entries.
        return powers.size();
    }

    private static int of(CommandContext<class_2168> ctx) {
        class_2960 power = class_2232.method_9443(ctx, "power");
        // An empty result is reported as "has no tags" and gives a command result of 0.
        var tags = PowerTags.tagsOf(power);
        ctx.getSource().method_9226(() -> class_2561.method_43470(tags.isEmpty()
                ? power + " has no tags"
                : power + ": " + String.join(", ", tags)), false);
        return tags.size();
    }
}
