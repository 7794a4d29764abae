// Stand-in for Minecraft's CommandSource (class_2172): helpers that offer the candidates matching what
// was typed so far.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface class_2172 {
    static CompletableFuture<Suggestions> method_9264(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        candidates.filter(candidate -> matches(typed, candidate.toLowerCase(Locale.ROOT))).forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        Stream.Builder<String> stream = Stream.builder();
        candidates.forEach(stream);
        return method_9264(stream.build(), builder);
    }

    /** The candidate starts with the typed text, or one of its parts after ':', '_', '/' or '.' does. */
    private static boolean matches(String typed, String candidate) {
        for (int i = 0; i <= candidate.length() - typed.length(); i++) {
            if ((i == 0 || ":_/.".indexOf(candidate.charAt(i - 1)) >= 0) && candidate.startsWith(typed, i)) {
                return true;
            }
        }
        return false;
    }
}
