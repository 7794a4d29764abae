/*
 * Registers tma keys watch and stop behind a level-2 check and passes the executing player, and
 * optionally a target, to Keys, which holds the watching state. Without a player argument, watch
 * targets the executor itself.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.talsara.overgrown.Keys;

/** {@code /tma keys}: watch a player's keys. */
public final class KeysCommand {
    private KeysCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("tma").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("keys")
                        .then(class_2170.method_9247("watch")
                                .executes(context -> watch(context, context.getSource().method_9207()))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> watch(context,
                                                class_2186.method_9315(context, "player")))))
                        .then(class_2170.method_9247("stop").executes(KeysCommand::stop))));
    }

    /**
     * The viewer is always the executing player; the method_9207 lookup declares
     * CommandSyntaxException, which aborts the command when the source has no player.
     */
    private static int watch(CommandContext<class_2168> context, class_3222 target)
            throws CommandSyntaxException {
        class_3222 viewer = context.getSource().method_9207();
        Keys.watch(viewer, target);
        context.getSource().method_9226(() -> class_2561.method_43470("Watching the keys of "
                + target.method_7334().getName() + ". /tma keys stop to stop."), false);
        return 1;
    }

    private static int stop(CommandContext<class_2168> context) throws CommandSyntaxException {
        // The result is 1 only when Keys reports that a watch was actually stopped, and 0
        // otherwise, along with a matching message.
        boolean stopped = Keys.stopWatching(context.getSource().method_9207());
        context.getSource().method_9226(() -> class_2561.method_43470(stopped
                ? "Stopped watching keys." : "You weren't watching any keys."), false);
        return stopped ? 1 : 0;
    }
}
