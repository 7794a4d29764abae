// Stand-in for Brigadier's Suggestions: completions for the input from a start position on.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public record Suggestions(StringRange range, List<String> list) {
    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(new StringRange(0, 0), List.of()));
    }
}
