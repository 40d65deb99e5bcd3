// Stand-in for Mojang's Brigadier (not served): how far a command line was read against the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    /** A node that matched, with the part of the line it read. */
    record Parsed<S>(CommandNode<S> node, StringRange range) {}

    final S source;
    /** Where the command starts in the line (after a leading slash that isn't its own). */
    final int start;
    final List<Parsed<S>> nodes = new ArrayList<>();
    final Map<String, Object> arguments = new HashMap<>();
    /** Why the word where reading stopped fits no node, if a node said so. */
    CommandSyntaxException failure;
    private final StringReader reader;

    ParseResults(S source, StringReader reader) {
        this.source = source;
        this.reader = reader;
        this.start = reader.getCursor();
    }

    /** The line, its cursor where reading stopped. */
    public StringReader getReader() { return reader; }
}
