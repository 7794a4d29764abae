// Stand-in for Brigadier's Suggestions: completions for the input from a start position on.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.List;

public record Suggestions(StringRange range, List<String> list) {
}
