// Stand-in for Apoli's /power command: grant or revoke a power type on entities (source apoli:command).
package io.github.apace100.apoli.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.PowerTypeRegistry;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class PowerCommand {
    /**
     * In this stub the source is fixed, while Apoli's grant and revoke also take an optional
     * source argument that defaults to apoli:command.
     */
    private static final class_2960 SOURCE = new class_2960("apoli", "command");
    private static final DynamicCommandExceptionType UNKNOWN_POWER =
        new DynamicCommandExceptionType(id -> class_2561.method_43470("Unknown power: " + id));
    private static final DynamicCommandExceptionType NOTHING_CHANGED =
        new DynamicCommandExceptionType(id -> class_2561.method_43470("No target was changed by " + id));

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("power").requires(source -> source.method_9259(2))
            .then(class_2170.method_9247("grant").then(class_2170.method_9244("targets", class_2186.method_9306())
                .then(class_2170.method_9244("power", PowerTypeArgumentType.power()).executes(ctx -> change(ctx, true)))))
            .then(class_2170.method_9247("revoke").then(class_2170.method_9244("targets", class_2186.method_9306())
                .then(class_2170.method_9244("power", PowerTypeArgumentType.power()).executes(ctx -> change(ctx, false))))));
    }

    private static int change(CommandContext<class_2168> ctx, boolean grant) throws CommandSyntaxException {
        class_2960 id = ctx.getArgument("power", class_2960.class);
        if (!PowerTypeRegistry.contains(id)) throw UNKNOWN_POWER.create(id);
        PowerType<?> type = PowerTypeRegistry.get(id);
        int changed = 0;
        for (class_1297 target : class_2186.method_9317(ctx, "targets")) {
            PowerHolderComponent component = PowerHolderComponent.KEY.maybeGet(target).orElse(null);
            if (component == null || grant == component.hasPower(type, SOURCE)) continue;
            if (grant) {
                component.addPower(type, SOURCE);
            } else {
                component.removePower(type, SOURCE);
            }
            component.sync();
            changed++;
        }
        if (changed == 0) throw NOTHING_CHANGED.create(id);
        int count = changed;
        ctx.getSource().method_9226(() -> class_2561.method_43470((grant ? "Granted " : "Revoked ") + id + (grant ? " to " : " from ")
            + count + (count == 1 ? " entity" : " entities")), true);
        return count;
    }
}
