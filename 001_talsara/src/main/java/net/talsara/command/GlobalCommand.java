/*
 * Registers the admin-only global subtree under tma and turns each subcommand into one call on the
 * GlobalStore that GlobalStore.get returns for the source's method_9211, then reports the outcome
 * as feedback and an int command result. Key arguments are parsed as identifiers so that
 * suggestions and syntax checks work, but the handlers read the typed text through raw and pass it
 * through GlobalStore.normalize. A ScriptException from normalize or from the store is rethrown
 * through FAILED, so every store rejection reaches the user as a command error. The store is
 * looked up again on each call rather than cached in a field.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.talsara.variables.GlobalStore;
import net.talsara.variables.ScriptException;

/** {@code /tma global ...}: global variables, readable and editable by admins. */
public final class GlobalCommand {
    /**
     * Wraps any message as literal text so ScriptException messages and local strings reach the
     * user as the command's error; String.valueOf turns a null message into the text "null"
     * instead of failing.
     */
    private static final DynamicCommandExceptionType FAILED = new DynamicCommandExceptionType(
            message -> class_2561.method_43470(String.valueOf(message)));

    /** Tab-completes existing global keys. */
    private static final SuggestionProvider<class_2168> KEYS = (context, builder) -> class_2172.method_9264(
            GlobalStore.get(context.getSource().method_9211()).entries().stream().map(GlobalCommand::keyOf), builder);

    private GlobalCommand() {
    }

    /**
     * The whole tree sits behind one requires check at level 2. The value argument of set is
     * greedy, so it takes the rest of the line, spaces included. Prune has two shapes:
     * --older-than with a tick count (at least 0) and a null prefix, or a prefix with olderThan 0.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("tma").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("global")
                        .then(class_2170.method_9247("get").then(key().executes(GlobalCommand::get)))
                        .then(class_2170.method_9247("set").then(key()
                                .then(class_2170.method_9244("value", StringArgumentType.greedyString())
                                        .executes(GlobalCommand::set))))
                        .then(class_2170.method_9247("delete").then(key().executes(GlobalCommand::delete)))
                        .then(class_2170.method_9247("list")
                                .executes(context -> list(context, null))
                                .then(class_2170.method_9244("prefix", class_2232.method_9441())
                                        .executes(context -> list(context, raw(context, "prefix")))))
                        .then(class_2170.method_9247("prune")
                                .then(class_2170.method_9247("--older-than")
                                        .then(class_2170.method_9244("ticks", LongArgumentType.longArg(0L))
                                                .executes(context -> prune(context, null,
                                                        LongArgumentType.getLong(context, "ticks")))))
                                .then(class_2170.method_9244("prefix", class_2232.method_9441())
                                        .executes(context -> prune(context, raw(context, "prefix"), 0L))))
                        .then(class_2170.method_9247("lock").then(key()
                                .then(class_2170.method_9244("owner", class_2232.method_9441())
                                        .executes(GlobalCommand::lock))))
                        .then(class_2170.method_9247("unlock").then(key().executes(GlobalCommand::unlock))))
        );
    }

    /**
     * Every key-taking subcommand builds its argument here, so all of them share the name "key"
     * that keyArg reads and the KEYS suggestions.
     */
    private static RequiredArgumentBuilder<class_2168, class_2960> key() {
        return class_2170.method_9244("key", class_2232.method_9441()).suggests(KEYS);
    }

    private static GlobalStore store(CommandContext<class_2168> context) {
        return GlobalStore.get(context.getSource().method_9211());
    }

    /**
     * Any key that normalize rejects stops the command here, before the handler makes any store
     * call.
     */
    private static String keyArg(CommandContext<class_2168> context) throws CommandSyntaxException {
        try {
            return GlobalStore.normalize(raw(context, "key"));
        } catch (ScriptException e) {
            throw FAILED.create(e.getMessage());
        }
    }

    /** Shows one global; returns a number where it can. */
    private static int get(CommandContext<class_2168> context) throws CommandSyntaxException {
        // A missing entry is an error, so get never prints or returns anything for an unknown key.
        String key = keyArg(context);
        GlobalStore.Entry entry = store(context).entry(key);
        if (entry == null) {
            throw FAILED.create("There's no global " + key);
        }
        context.getSource().method_9226(() -> class_2561.method_43470(key + " = " + entry.describe()), false);
        // For a list, the result is its length from listForCommand rather than its value.
        if (entry.isList()) {
            return store(context).listForCommand(key).size();
        }
        // Numbers are clamped into int range instead of truncated: 5000000000 gives 2147483647 and
        // -5000000000 gives -2147483648. A Boolean gives 1 or 0, and any other value gives 1.
        return entry.value() instanceof Number number ? (int) Math.max(Integer.MIN_VALUE,
                Math.min(Integer.MAX_VALUE, number.longValue()))
                : entry.value() instanceof Boolean flag ? (flag ? 1 : 0) : 1;
    }

    /** Sets one from a literal; returns the value where it's a number. */
    private static int set(CommandContext<class_2168> context) throws CommandSyntaxException {
        String key = keyArg(context);
        try {
            // The typed text goes through GlobalStore.literal first, so the store receives a
            // parsed value and not the raw string; the value that set returns decides the command
            // result.
            Object value = store(context).set(key, GlobalStore.literal(
                    StringArgumentType.getString(context, "value")), null);
            // The description is read back from the store after the write, so the feedback shows
            // the stored form rather than the typed text.
            context.getSource().method_9226(() -> class_2561.method_43470("Set global " + key + " to "
                    + store(context).entry(key).describe()), true);
            // Narrows with intValue, so 7.9 gives 7 and a long beyond int range wraps instead of
            // clamping as get does.
            return value instanceof Number number ? number.intValue() : 1;
        } catch (ScriptException e) {
            throw FAILED.create(e.getMessage());
        }
    }

    private static int delete(CommandContext<class_2168> context) throws CommandSyntaxException {
        String key = keyArg(context);
        // A false return is treated as "no such key" and raised as an error, so a successful
        // delete always returns 1.
        if (!store(context).delete(key, null)) {
            throw FAILED.create("There's no global " + key);
        }
        context.getSource().method_9226(() -> class_2561.method_43470("Deleted global " + key), true);
        return 1;
    }

    private static int list(CommandContext<class_2168> context, String prefix) {
        GlobalStore store = store(context);
        // A prefix without a colon gets the namespace "too-many-attributes:" prepended: "foo"
        // becomes "too-many-attributes:foo", while "x:foo" is kept as is. A null prefix leaves
        // full null, which lists every entry.
        String full = prefix == null ? null : (prefix.indexOf(':') < 0 ? "too-many-attributes:" + prefix
                : prefix);
        // The tick age in each line is this game time minus the entry's lastWritten.
        long now = store.gameTime();
        List<String> lines = new ArrayList<>();
        for (GlobalStore.Entry entry : store.entries()) {
            String key = keyOf(entry);
            if (full == null || key.startsWith(full)) {
                // A list entry shows its element keyword and its length; for example, three
                // strings show as "list of" plus the keyword and "(3)".
                String type = entry.isList()
                        ? "list of " + entry.type().keyword() + " (" + store.listForCommand(key).size() + ")"
                        : entry.type().keyword();
                // Descriptions longer than 60 characters are cut by shorten. The lock and bound
                // notes appear only when the owner is set or the bound collection is non-empty,
                // and "entity"/"entities" follows the bound count.
                lines.add(key + " [" + type + "] = " + shorten(entry.describe())
                        + ", written " + (now - entry.lastWritten()) + " ticks ago"
                        + (entry.owner() == null ? "" : ", locked to " + entry.owner())
                        + (entry.bound().isEmpty() ? "" : ", bound to " + entry.bound().size()
                        + " entit" + (entry.bound().size() == 1 ? "y" : "ies")));
            }
        }
        // The header is sent before the lines, and the line count becomes the command result, so a
        // prefix that matches nothing returns 0 without an error.
        int count = lines.size();
        context.getSource().method_9226(() -> class_2561.method_43470(count + " global"
                + (count == 1 ? "" : "s") + (full == null ? "" : " starting with " + full)), false);
        for (String line : lines) {
            context.getSource().method_9226(() -> class_2561.method_43470("  " + line), false);
        }
        return count;
    }

    private static int prune(CommandContext<class_2168> context, String prefix, long olderThan) {
        // The count that the store reports is both the feedback number and the command result.
        int removed = store(context).prune(prefix, olderThan);
        context.getSource().method_9226(() -> class_2561.method_43470("Deleted " + removed + " global"
                + (removed == 1 ? "" : "s")), true);
        return removed;
    }

    private static int lock(CommandContext<class_2168> context) throws CommandSyntaxException {
        String key = keyArg(context);
        // The owner is passed exactly as typed; unlike the key, it is not normalized.
        String owner = raw(context, "owner");
        try {
            store(context).lock(key, owner, null);
        } catch (ScriptException e) {
            throw FAILED.create(e.getMessage());
        }
        context.getSource().method_9226(() -> class_2561.method_43470("Locked global " + key + " to " + owner), true);
        return 1;
    }

    private static int unlock(CommandContext<class_2168> context) throws CommandSyntaxException {
        String key = keyArg(context);
        try {
            store(context).unlock(key, null);
        } catch (ScriptException e) {
            throw FAILED.create(e.getMessage());
        }
        context.getSource().method_9226(() -> class_2561.method_43470("Unlocked global " + key), true);
        return 1;
    }

    /** The argument's text exactly as typed, rather than its parsed value. */
    private static String raw(CommandContext<class_2168> context, String name) {
        for (ParsedCommandNode<class_2168> node : context.getNodes()) {
            if (node.getNode().getName().equals(name)) {
                return node.getRange().get(context.getInput());
            }
        }
        throw new IllegalArgumentException("no argument " + name);
    }

    private static String keyOf(GlobalStore.Entry entry) {
        return entry.key();
    }

    /**
     * Text of 61 or more characters becomes its first 57 characters plus "...", 60 in all; text of
     * 60 or fewer is returned unchanged.
     */
    private static String shorten(String text) {
        return text.length() <= 60 ? text : text.substring(0, 57) + "...";
    }
}
