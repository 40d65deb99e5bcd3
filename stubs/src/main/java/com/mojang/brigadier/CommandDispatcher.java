// Stand-in for Mojang's Brigadier (not served): holds the command tree, parses a command line
// against it, runs the action of the node it ends on and offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
        ParseResults<S> parse = parse(new StringReader(input), source);
        if (parse.getReader().canRead()) {
            throw parse.failure != null ? parse.failure
                    : new CommandSyntaxException("Incorrect argument for command at: " + parse.getReader().getRemaining());
        }
        CommandNode<S> node = parse.nodes.isEmpty() ? root : parse.nodes.getLast().node();
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, parse.arguments));
    }

    /** Whether the first word of {@code input} names a registered command. */
    public boolean knows(String input) {
        String first = input.split(" ", 2)[0];
        return root.getChild(first) != null;
    }

    /**
     * Reads the line from the reader's cursor down the tree, one node per word (words apart by one space), as far
     * as a child of the node reached fits the next word; the first child that fits is taken.
     */
    public ParseResults<S> parse(StringReader command, S source) {
        // Unlike Brigadier, no node requirement is checked against the source and no redirect is
        // followed. Only the last failing child's error is kept, where Brigadier keeps one per
        // node.
        ParseResults<S> parse = new ParseResults<>(source, command);
        CommandNode<S> node = root;
        while (command.canRead()) {
            int start = command.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (CommandNode<S> child : node.getChildren()) {
                command.setCursor(start);
                try {
                    if (child instanceof LiteralCommandNode<S> lit) {
                        if (!command.readUnquotedString().equals(lit.getLiteral())) continue;
                    } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                        Object value = arg.getType().parse(command);
                        if (command.canRead() && command.peek() != ' ') {
                            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                        }
                        parse.arguments.put(arg.getName(), value);
                    }
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
            if (next == null) {
                command.setCursor(start);
                parse.failure = failure;
                break;
            }
            parse.nodes.add(new ParseResults.Parsed<>(next, StringRange.between(start, command.getCursor())));
            node = next;
            // A space ends the word; the next word starts after it.
            if (!command.canRead(2)) break;
            command.skip();
        }
        return parse;
    }

    /**
     * The completions for the word the cursor is in (or starts after a space): what each child of the node read
     * before that word offers for the text from the word's start up to the cursor.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandNode<S> parent = root;
        int start = parse.start;
        for (ParseResults.Parsed<S> p : parse.nodes) {
            if (p.range().getEnd() >= cursor) {
                start = p.range().getStart();
                break;
            }
            parent = p.node();
            start = p.range().getEnd() + 1;
        }
        String typed = parse.getReader().getString().substring(0, cursor);
        CommandContext<S> context = new CommandContext<>(parse.source, typed, parse.arguments);
        List<CompletableFuture<Suggestions>> offered = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            SuggestionsBuilder builder = new SuggestionsBuilder(typed, start);
            if (child instanceof LiteralCommandNode<S> lit) {
                if (lit.getLiteral().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(lit.getLiteral());
                }
                offered.add(builder.buildFuture());
            } else if (child instanceof ArgumentCommandNode<S, ?> arg && arg.getCustomSuggestions() != null) {
                try {
                    offered.add(arg.getCustomSuggestions().getSuggestions(context, builder));
                } catch (CommandSyntaxException e) {
                    // this argument offers nothing here
                }
            }
        }
        return CompletableFuture.allOf(offered.toArray(CompletableFuture[]::new))
                .thenApply(done -> Suggestions.merge(typed, offered.stream().map(CompletableFuture::join).toList()));
    }
}
