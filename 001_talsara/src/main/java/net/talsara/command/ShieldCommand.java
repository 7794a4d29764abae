/*
 * Registers a command, gated by permission level 2, that handles each targeted player that passes
 * a check: it puts an item cooldown of the given length on them, ends their current item use and
 * sends them an entity status. It then reports how many targets were affected. No state is kept
 * between runs; each execution works only on the parsed targets and tick count.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Collection;

import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * {@code /disableshield <targets> <ticks>} — puts each target player's shield on
 * cooldown for the given ticks. Players only, and only if actually blocking; their
 * current use is stopped as well.
 */
public final class ShieldCommand {

    private ShieldCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The ticks argument has a floor of 1, so the parser rejects zero or negative durations
        // before the executor ever runs.
        dispatcher.register(class_2170.method_9247("disableshield")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    Collection<class_3222> targets =
                                            class_2186.method_9312(ctx, "targets");
                                    int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
                                    int affected = 0;
                                    for (class_3222 target : targets) {
                                        // Targets that fail this check are skipped silently but
                                        // still count in targets.size(), so 3 targets with one of
                                        // them blocking gives "Disabled shield for 1 of 3
                                        // target(s)."
                                        if (target.method_6039()) {
                                            target.method_7357().method_7906(class_1802.field_8255, ticks);
                                            target.method_6021();
                                            // Entity status 30: the shield-break effect
                                            // clients show for an axe hit.
                                            target.method_37908().method_8421(
                                                    target, (byte) 30);
                                            affected++;
                                        }
                                    }
                                    // The feedback lambda needs an effectively final copy, because
                                    // affected changes inside the loop.
                                    int finalAffected = affected;
                                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                                            "Disabled shield for " + finalAffected + " of "
                                                    + targets.size() + " target(s)."), true);
                                    // The command result is the affected count, so it is 0 when no
                                    // target was blocking.
                                    return affected;
                                }))));
    }
}
