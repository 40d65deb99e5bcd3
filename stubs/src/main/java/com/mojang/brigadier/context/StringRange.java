// Stand-in for Mojang's Brigadier (not served): the part of a command line from start to end.
package com.mojang.brigadier.context;

/**
 * Unlike Brigadier's, this has no equals; ranges compare by identity.
 */
public final class StringRange {
    private final int start, end;

    private StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange between(int start, int end) { return new StringRange(start, end); }

    public int getStart() { return start; }
    public int getEnd() { return end; }
}
