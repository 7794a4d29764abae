// Stand-in for Minecraft's CommandManager (class_2170): the server's command dispatcher, the builders
// command trees are made with, and running a typed command with its errors reported to the source.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("CommandManager");
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Where commands are registered for: every server, a dedicated one, or the singleplayer one. */
    public enum class_5364 { ALL, DEDICATED, INTEGRATED }

    public class_2170(class_5364 environment, class_7157 registryAccess) {
        registerGameRule();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    /** Minecraft's own /gamerule: per registered rule, query it, or set it through its type's argument. */
    private void registerGameRule() {
        LiteralArgumentBuilder<class_2168> gamerule = method_9247("gamerule").requires(source -> source.method_9259(2));
        class_1928.accept(new class_1928.Visitor() {
            @Override
            public <T extends class_1928.class_4315<T>> void method_20762(class_1928.class_4313<T> key, class_1928.class_4314<T> type) {
                gamerule.then(method_9247(key.getName())
                        .executes(context -> {
                            T rule = context.getSource().method_9211().method_3767().method_20746(key);
                            context.getSource().method_9226(() -> class_2561.method_43470(
                                    "Gamerule " + key + " is currently set to: " + rule), false);
                            return rule.method_20781();
                        })
                        .then(method_9244("value", type.argumentType()).executes(context -> {
                            T rule = context.getSource().method_9211().method_3767().method_20746(key);
                            rule.set(context, "value");
                            context.getSource().method_9226(() -> class_2561.method_43470(
                                    "Gamerule " + key + " is now set to: " + rule), true);
                            return rule.method_20781();
                        })));
            }
        });
        dispatcher.register(gamerule);
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (a leading '/' is dropped); errors go to the source and give 0. */
    public int method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendError(e.getRawMessage() instanceof class_2561 text ? text
                    : class_2561.method_43470(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                // Up to ten characters before the error, then the rest of the line, then the marker.
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                source.sendError(class_2561.method_43470((cursor > 10 ? "..." : "")
                        + e.getInput().substring(Math.max(0, cursor - 10)) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.sendError(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
