// Stand-in for Mojang's Brigadier (not served): holds the command tree, parses a command line
// against it, runs the action of the node it ends on and offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses {@code input} (without the leading slash) and runs the command it names. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(new StringReader(input), root, args);
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** Whether the first word of {@code input} names a registered command. */
    public boolean knows(String input) {
        String first = input.split(" ", 2)[0];
        return root.getChild(first) != null;
    }

    /** Completions for the last word of {@code input}. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> args = new HashMap<>();
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent;
        try {
            parent = start == 0 ? root : walk(new StringReader(input.substring(0, start - 1)), root, args);
        } catch (CommandSyntaxException e) {
            return CompletableFuture.completedFuture(new Suggestions(start, List.of()));
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        String typed = builder.getRemainingLowerCase();
        List<String> literal = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof LiteralCommandNode<S> lit && lit.getLiteral().toLowerCase(Locale.ROOT).startsWith(typed)) {
                literal.add(lit.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> arg && arg.getCustomSuggestions() != null) {
                try {
                    return arg.getCustomSuggestions().getSuggestions(new CommandContext<>(source, input, args), builder);
                } catch (CommandSyntaxException e) {
                    return CompletableFuture.completedFuture(builder.build());
                }
            }
        }
        literal.forEach(builder::suggest);
        return builder.buildFuture();
    }

    private CommandNode<S> walk(StringReader reader, CommandNode<S> node, Map<String, Object> args)
            throws CommandSyntaxException {
        while (true) {
            reader.skipWhitespace();
            if (!reader.canRead()) return node;
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (CommandNode<S> child : node.getChildren()) {
                reader.setCursor(start);
                if (child instanceof LiteralCommandNode<S> lit) {
                    if (reader.readUnquotedString().equals(lit.getLiteral())) { next = child; break; }
                } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    try {
                        args.put(arg.getName(), arg.getType().parse(reader));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        failure = e;
                    }
                }
            }
            if (next == null) {
                throw failure != null ? failure : new CommandSyntaxException("Incorrect argument for command at: " + reader.getRemaining());
            }
            node = next;
        }
    }
}
