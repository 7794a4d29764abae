/*
 * Registers the fakeentity, disguise and undisguise subtrees under tma behind a level-2 check and
 * forwards each to FakeEntityTracker or DisguiseTracker, which hold the illusions; this class
 * keeps no state of its own. The spawn forms end in a lifetime followed by optional trailing
 * options wired by CommandOptions.with, and the handlers test each option with CommandOptions.has
 * before reading it. A fake entity is addressed afterwards by the int id that spawn returns, which
 * remove and run take and which liveId suggests from the tracker's current ids. Both spawn and
 * disguise turn viewer selectors into the same UUID-set predicate.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2277;
import net.minecraft.class_2321;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.class_7157;
import net.minecraft.class_7733;
import net.minecraft.class_7924;
import net.talsara.tracking.DisguiseTracker;
import net.talsara.tracking.FakeEntityTracker;

/** {@code /tma fakeentity} and {@code /tma disguise}: server-side illusions backed by net.talsara.tracking. */
public final class IllusionCommand {
    /**
     * Raised when FakeEntityTracker.spawn returns 0 or DisguiseTracker.disguise returns false,
     * with the type's id as the argument.
     */
    private static final DynamicCommandExceptionType BAD_TYPE = new DynamicCommandExceptionType(
            type -> class_2561.method_43470(type
                    + " can't be a fake entity or disguise (players and types that can't be summoned aren't allowed)"));

    private static final DynamicCommandExceptionType NO_FAKE_ENTITY = new DynamicCommandExceptionType(
            id -> class_2561.method_43470("There's no fake entity " + id));

    /**
     * Raised with the name as typed when it matches no Behavior constant.
     */
    private static final DynamicCommandExceptionType BAD_BEHAVIOR = new DynamicCommandExceptionType(
            name -> class_2561.method_43470("Unknown behavior " + name + ": use hostile, neutral, passive or stationary"));

    /** Trailing options for fakeentity spawn/player. */
    private static final List<CommandOptions.Option> SPAWN_OPTIONS = List.of(
            CommandOptions.option("behavior", StringArgumentType.word(),
                    (context, builder) -> class_2172.method_9264(
                            Arrays.stream(FakeEntityTracker.Behavior.values())
                                    .map(b -> b.name().toLowerCase(Locale.ROOT)), builder)),
            CommandOptions.option("viewers", class_2186.method_9308()),
            CommandOptions.option("id", IntegerArgumentType.integer(1)));

    /** Trailing options for a disguise. */
    private static final List<CommandOptions.Option> DISGUISE_OPTIONS = List.of(
            CommandOptions.option("duration", IntegerArgumentType.integer(0)),
            CommandOptions.option("viewers", class_2186.method_9308()));

    private IllusionCommand() {
    }

    /**
     * The spawn and player branches share SPAWN_OPTIONS and one handler, told apart by the
     * boolean. The player branch has a username word where spawn has entity_type.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 buildContext) {
        dispatcher.register(class_2170.method_9247("tma").requires(source -> source.method_9259(2))

                .then(class_2170.method_9247("fakeentity")
                        .then(class_2170.method_9247("spawn")
                                .then(class_2170.method_9244("owner", class_2186.method_9309())
                                        .then(entityType(buildContext)
                                                .then(class_2170.method_9244("pos", class_2277.method_9737())
                                                        .then(CommandOptions.with(
                                                                class_2170.method_9244("lifetime",
                                                                        IntegerArgumentType.integer(1)),
                                                                SPAWN_OPTIONS, context -> spawnFakeEntity(context, false)))))))
                        .then(class_2170.method_9247("player")
                                .then(class_2170.method_9244("owner", class_2186.method_9309())
                                        .then(class_2170.method_9244("username", StringArgumentType.word())
                                                .then(class_2170.method_9244("pos", class_2277.method_9737())
                                                        .then(CommandOptions.with(
                                                                class_2170.method_9244("lifetime",
                                                                        IntegerArgumentType.integer(1)),
                                                                SPAWN_OPTIONS, context -> spawnFakeEntity(context, true)))))))
                        .then(class_2170.method_9247("remove")
                                .then(liveId()
                                        .executes(IllusionCommand::removeFakeEntity)))
                        .then(class_2170.method_9247("remove-all")
                                .then(class_2170.method_9244("owner", class_2186.method_9309())
                                        .executes(IllusionCommand::removeOwned)))
                        .then(class_2170.method_9247("run")
                                .then(liveId()
                                        .then(class_2170.method_9244("command", StringArgumentType.greedyString())
                                                .executes(IllusionCommand::runAsFakeEntity))))
                        .then(class_2170.method_9247("list").executes(IllusionCommand::listFakeEntities)))

                .then(class_2170.method_9247("disguise")
                        .then(class_2170.method_9244("targets", class_2186.method_9306())
                                .then(CommandOptions.with(entityType(buildContext), DISGUISE_OPTIONS,
                                        IllusionCommand::disguise))))
                .then(class_2170.method_9247("undisguise")
                        .then(class_2170.method_9244("targets", class_2186.method_9306())
                                .executes(IllusionCommand::undisguise))));
    }

    /**
     * Suggestions come from the tracker's ids at tab time, but parsing accepts any int of 1 or
     * more, so a stale id still reaches the handlers, which report it.
     */
    private static RequiredArgumentBuilder<class_2168, Integer> liveId() {
        return class_2170.method_9244("id", IntegerArgumentType.integer(1))
                .suggests((context, builder) -> class_2172.method_9264(
                        FakeEntityTracker.ids().stream().map(String::valueOf), builder));
    }

    private static RequiredArgumentBuilder<class_2168, ?> entityType(class_7157 buildContext) {
        // The type is resolved against the registry through the build context passed to register.
        return class_2170.method_9244("entity_type", class_7733.method_45603(buildContext, class_7924.field_41266))
                .suggests(class_2321.field_10935);
    }

    /** Both fakeentity spawn (real type) and player (always the player type); returns the handle. */
    private static int spawnFakeEntity(CommandContext<class_2168> context, boolean fakePlayer)
            throws CommandSyntaxException {
        // Null means no behavior was given; it is handed to the tracker as null and resolved only
        // for the feedback text below.
        FakeEntityTracker.Behavior behavior = null;
        if (CommandOptions.has(context, "behavior")) {
            String name = StringArgumentType.getString(context, "behavior");
            try {
                // Matching ignores case because of the upper-casing: "hostile" and "Hostile" both
                // give HOSTILE.
                behavior = FakeEntityTracker.Behavior.valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw BAD_BEHAVIOR.create(name);
            }
        }
        // Null lets the tracker choose the id; otherwise the requested number is passed on.
        Integer requested = CommandOptions.has(context, "id")
                ? IntegerArgumentType.getInteger(context, "id") : null;
        class_1297 owner = class_2186.method_9313(context, "owner");
        // A fake player always uses the constant type field_6097; type(context) is skipped because
        // the player branch has no entity_type argument.
        class_1299<?> type = fakePlayer ? class_1299.field_6097 : type(context);
        // Only fake players carry the username whose look they take.
        String username = fakePlayer ? StringArgumentType.getString(context, "username") : null;
        class_243 pos = class_2277.method_9736(context, "pos");
        int lifetime = IntegerArgumentType.getInteger(context, "lifetime");
        Predicate<class_3545<class_1297, class_1297>> viewers = CommandOptions.has(context, "viewers")
                ? viewers(class_2186.method_9312(context, "viewers")) : null;
        // A return of 0 means the tracker refused the type, and that becomes BAD_TYPE; any other
        // value is the new handle.
        int id = FakeEntityTracker.spawn(type, owner, pos, behavior, viewers, false, lifetime, requested, username, null);
        if (id == 0) {
            throw BAD_TYPE.create(class_1299.method_5890(type));
        }
        // For feedback only, the behavior falls back to STATIONARY for fake players and NEUTRAL
        // for other types when none was given.
        FakeEntityTracker.Behavior resolved = behavior != null ? behavior
                : fakePlayer ? FakeEntityTracker.Behavior.STATIONARY : FakeEntityTracker.Behavior.NEUTRAL;
        // For example, "Spawned fake entity 3: a neutral " followed by the type's id and " for 100
        // ticks", or "a stationary fake player that looks like" followed by the username.
        String what = resolved.name().toLowerCase(Locale.ROOT)
                + (fakePlayer ? " fake player that looks like " + username : " " + class_1299.method_5890(type));
        context.getSource().method_9226(() -> class_2561.method_43470("Spawned fake entity " + id + ": a " + what
                + " for " + lifetime + " ticks"), true);
        // The handle is the command result, so a caller that stores the result can later address
        // this entity by it.
        return id;
    }

    /** Runs a command as a fake entity, at its position, rotation and level. */
    private static int runAsFakeEntity(CommandContext<class_2168> context) throws CommandSyntaxException {
        int id = IntegerArgumentType.getInteger(context, "id");
        class_1297 fakeEntity = FakeEntityTracker.get(id);
        if (fakeEntity == null) {
            throw NO_FAKE_ENTITY.create(id);
        }
        String command = StringArgumentType.getString(context, "command");
        // Copies the caller's source but swaps in the fake entity, its position, its rotation and
        // its level, so relative coordinates and selectors such as @s resolve against the fake
        // entity.
        class_2168 source = context.getSource().method_9232(fakeEntity).method_9208(fakeEntity.method_19538())
                .method_9216(fakeEntity.method_5802()).method_9227((class_3218) fakeEntity.method_37908());
        // A one-element array lets the lambda store the result; if runOn never runs the lambda,
        // the command returns 0.
        int[] result = {0};
        FakeEntityTracker.runOn(fakeEntity,
                () -> result[0] = source.method_9211().method_3734().method_44252(source, command));
        return result[0];
    }

    private static int removeFakeEntity(CommandContext<class_2168> context) {
        int id = IntegerArgumentType.getInteger(context, "id");
        // A missing id is reported as plain feedback instead of an error, and the result is 0.
        boolean removed = FakeEntityTracker.despawn(id);
        context.getSource().method_9226(() -> class_2561.method_43470(removed
                ? "Removed the fake entity " + id : "There's no fake entity " + id), true);
        return removed ? 1 : 0;
    }

    private static int removeOwned(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_1297 owner = class_2186.method_9313(context, "owner");
        // Matches owners by UUID, so the owner entity only needs to resolve at the moment the
        // command runs.
        int removed = FakeEntityTracker.despawnAllOwnedBy(owner.method_5667());
        context.getSource().method_9226(() -> class_2561.method_43470("Removed " + removed + " fake entit"
                + (removed == 1 ? "y" : "ies")), true);
        return removed;
    }

    private static int listFakeEntities(CommandContext<class_2168> context) {
        // The header and lines come straight from describeAll; the result is the number of lines.
        List<String> lines = FakeEntityTracker.describeAll();
        context.getSource().method_9226(
                () -> class_2561.method_43470(lines.size() + (lines.size() == 1 ? " fake entity" : " fake entities")), false);
        for (String line : lines) {
            context.getSource().method_9226(() -> class_2561.method_43470("  " + line), false);
        }
        return lines.size();
    }

    private static int disguise(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_1299<?> type = type(context);
        // When no duration is given, 0 is passed, and the feedback then omits the "for N ticks"
        // part.
        int duration = CommandOptions.has(context, "duration") ? IntegerArgumentType.getInteger(context, "duration") : 0;
        Predicate<class_3545<class_1297, class_1297>> viewers = CommandOptions.has(context, "viewers")
                ? viewers(class_2186.method_9312(context, "viewers")) : null;
        int count = 0;
        // A refusal throws inside the loop, so targets handled earlier stay disguised and no
        // feedback is sent.
        for (class_1297 target : class_2186.method_9317(context, "targets")) {
            if (!DisguiseTracker.disguise(target, type, viewers, false, duration)) {
                throw BAD_TYPE.create(class_1299.method_5890(type));
            }
            count++;
        }
        // Copied into a final local because the feedback lambda can't capture the count that the
        // loop changes.
        final int disguised = count;
        context.getSource().method_9226(() -> class_2561.method_43470("Disguised " + disguised + " entit"
                + (disguised == 1 ? "y" : "ies") + " as " + class_1299.method_5890(type)
                + (duration > 0 ? " for " + duration + " ticks" : "")), true);
        return count;
    }

    private static int undisguise(CommandContext<class_2168> context) throws CommandSyntaxException {
        int count = 0;
        // Only targets that are currently disguised are undisguised and counted, so selecting none
        // of them is not an error and returns 0.
        for (class_1297 target : class_2186.method_9317(context, "targets")) {
            if (DisguiseTracker.isDisguised(target)) {
                DisguiseTracker.undisguise(target);
                count++;
            }
        }
        final int undisguised = count;
        context.getSource().method_9226(
                () -> class_2561.method_43470("Removed " + undisguised + " disguise" + (undisguised == 1 ? "" : "s")), true);
        return count;
    }

    /** The entity_type argument as a summonable entity type. */
    private static class_1299<?> type(CommandContext<class_2168> context) throws CommandSyntaxException {
        // Takes the registry reference's value via comp_349 to get the entity type itself.
        return class_7733.method_45610(context, "entity_type").comp_349();
    }

    /** Turns a viewers selector into the visibility predicate (by UUID). */
    private static Predicate<class_3545<class_1297, class_1297>> viewers(Collection<class_3222> players) {
        // The UUIDs are collected once at command time, so players who match the selector later
        // are not added, and a player who returns still matches by UUID.
        Set<UUID> ids = new HashSet<>();
        for (class_3222 player : players) {
            ids.add(player.method_5667());
        }
        // Tests only the first element of the pair against the set; the second element is ignored.
        return pair -> ids.contains(pair.method_15442().method_5667());
    }
}
