// Stand-in for Brigadier's CommandDispatcher: the command tree, parsing and execution.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Adds a literal tree; a root literal registered again merges with the first. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw (context.getRange().isEmpty() ? BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND
                    : BuiltInExceptions.DISPATCHER_UNKNOWN_ARGUMENT).createWithContext(reader);
        }
        if (context.getCommand() == null) {
            throw BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND.createWithContext(reader);
        }
        // Runs only the one parsed command and returns its value; Brigadier's execute also walks
        // redirected and forked child contexts, summing their results and reporting each to a
        // result consumer, none of which this stub does.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContext<>(source, input));
    }

    /** Tries every relevant child; keeps the result that read the whole input, else the first one. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            CommandContext<S> branch = context.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, branch);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw BuiltInExceptions.DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> result;
            // Always asks for two more characters; Brigadier asks for one when the child
            // redirects, and this stub follows no redirects.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, branch);
            } else {
                result = new ParseResults<>(branch, reader, Map.of());
            }
            if (best == null || better(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(context, original, errors);
    }

    private boolean better(ParseResults<S> a, ParseResults<S> b) {
        if (a.getReader().canRead() != b.getReader().canRead()) {
            return !a.getReader().canRead();
        }
        return a.getExceptions().isEmpty() && !b.getExceptions().isEmpty();
    }
}
