// Stand-in for Brigadier's ArgumentBuilder: collects children, a requirement and a command, then builds a node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final CommandNode<S> children = new CommandNode<>("", null, s -> true, null, null);
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /**
     * Brigadier throws an IllegalStateException here when the builder redirects; this stub has no
     * redirect, so children are always accepted.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        children.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    protected CommandNode<S> build(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions) {
        CommandNode<S> node = new CommandNode<>(name, type, requirement, command, suggestions);
        for (CommandNode<S> child : children.getChildren()) {
            node.addChild(child);
        }
        return node;
    }
}
