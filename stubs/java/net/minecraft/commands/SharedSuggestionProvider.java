// Stand-in for Minecraft's SharedSuggestionProvider: suggests the ids that match what was typed,
// in full or by path alone.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.resources.Identifier;

import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggestResource(Iterable<Identifier> resources, SuggestionsBuilder builder) {
        return suggestResource(resources, builder, "");
    }

    static CompletableFuture<Suggestions> suggestResource(Iterable<Identifier> resources, SuggestionsBuilder builder, String prefix) {
        String remaining = builder.getRemaining();
        for (Identifier resource : resources) {
            // Matching is a plain prefix test here. The game also matches after an underscore, and
            // matches by path alone only in the minecraft namespace.
            if ((prefix + resource).startsWith(remaining) || (prefix + resource.path()).startsWith(remaining)) {
                builder.suggest(prefix + resource);
            }
        }
        return builder.buildFuture();
    }
}
