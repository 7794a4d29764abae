// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, where, in which world,
// with which permission level, and where its feedback goes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.exceptions.BuiltInExceptions;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(BuiltInExceptions.message("A player is required to run this command here"));
    private final class_2165 output;
    private final class_243 position;
    private final class_241 rotation;
    private final class_3218 world;
    private final int level;
    private final class_2561 displayName;
    private final MinecraftServer server;
    private final class_1297 entity;
    private final boolean silent;

    public class_2168(class_2165 output, class_243 position, class_241 rotation, class_3218 world, int level,
            class_2561 displayName, MinecraftServer server, class_1297 entity) {
        this(output, position, rotation, world, level, displayName, server, entity, false);
    }

    private class_2168(class_2165 output, class_243 position, class_241 rotation, class_3218 world, int level,
            class_2561 displayName, MinecraftServer server, class_1297 entity, boolean silent) {
        this.output = output;
        this.position = position;
        this.rotation = rotation;
        this.world = world;
        this.level = level;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_1297 getEntity() {
        return entity;
    }

    public class_243 getPosition() {
        return position;
    }

    public class_241 getRotation() {
        return rotation;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw REQUIRES_PLAYER.create();
    }

    public class_2168 method_9232(class_1297 entity) {
        return new class_2168(output, position, rotation, world, level, entity.method_5476(), server, entity, silent);
    }

    public class_2168 method_9208(class_243 position) {
        return new class_2168(output, position, rotation, world, level, displayName, server, entity, silent);
    }

    public class_2168 method_9216(class_241 rotation) {
        return new class_2168(output, position, rotation, world, level, displayName, server, entity, silent);
    }

    public class_2168 method_9227(class_3218 world) {
        return new class_2168(output, position, rotation, world, level, displayName, server, entity, silent);
    }

    public class_2168 method_9206(int level) {
        return new class_2168(output, position, rotation, world, level, displayName, server, entity, silent);
    }

    public class_2168 method_9217() {
        return new class_2168(output, position, rotation, world, level, displayName, server, entity, true);
    }

    /** Feedback to this source's output; with broadcastToOps also to the operators online. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (silent) {
            return;
        }
        class_2561 message = feedback.get();
        if (output.method_9200()) {
            output.sendSystemMessage(message);
        }
        if (broadcastToOps) {
            method_9212(message);
        }
    }

    private void method_9212(class_2561 message) {
        // Vanilla sends operators this notice as a translated, grey italic admin message; this
        // stub builds plain literal text.
        class_2561 text = class_2561.method_43470("[" + displayName.getString() + ": " + message.getString() + "]");
        for (class_3222 player : server.method_3760().method_14571()) {
            // Recipients are picked here by permission level 2 from their own sources, where
            // vanilla checks the server's operator list and the sendCommandFeedback game rule.
            if (player != output && player.method_5671().method_9259(2)) {
                player.method_43496(text);
            }
        }
    }

    public void sendError(class_2561 message) {
        if (!silent) {
            // Vanilla colours errors red and sends them only when the output tracks output; this
            // stub sends the message unchanged.
            output.sendSystemMessage(message);
        }
    }
}
