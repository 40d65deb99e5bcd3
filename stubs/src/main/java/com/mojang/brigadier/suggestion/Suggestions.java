// Stand-in for Mojang's Brigadier (not served): the completions offered for the typed text.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Suggestions {
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }

    /**
     * The completions of these lists for the command, each text once, sorted ignoring case. (Brigadier widens
     * completions of different ranges to one; the stand-in's nodes all complete the same word.)
     */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        // Unlike Brigadier, which returns a single input list unchanged, one list is also
        // deduplicated and re-sorted here; command is not read.
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestions s : input) for (Suggestion one : s.getList()) unique.putIfAbsent(one.getText(), one);
        if (unique.isEmpty()) return new Suggestions(StringRange.between(0, 0), List.of());
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(sorted.get(0).getRange(), sorted);
    }
}
