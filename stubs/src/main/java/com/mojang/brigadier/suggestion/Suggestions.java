// Stand-in for Mojang's Brigadier (not served): the completions offered for the typed text.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(int start, List<String> list) {
}
