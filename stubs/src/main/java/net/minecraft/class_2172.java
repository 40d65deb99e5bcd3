package net.minecraft;

public interface class_2172 {
    static java.util.concurrent.CompletableFuture method_9264(java.util.stream.Stream p0, com.mojang.brigadier.suggestion.SuggestionsBuilder p1) { return null; }
    static java.util.concurrent.CompletableFuture method_9265(java.lang.Iterable p0, com.mojang.brigadier.suggestion.SuggestionsBuilder p1) { return null; }
}
