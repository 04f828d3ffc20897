// Stand-in for Brigadier's CommandDispatcher: registers command trees, runs a typed line and
// gathers completions for it. Words are split on single spaces.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        String[] words = input.split(" ", -1);
        CommandNode<S> node = walk(words, words.length, context);
        if (node.command == null) {
            throw new CommandSyntaxException(() -> "Unknown command");
        }
        return node.command.run(context);
    }

    /**
     * Takes the raw line and declares CommandSyntaxException, unlike Brigadier, whose
     * getCompletionSuggestions takes a ParseResults and throws no checked exception.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        String[] words = input.split(" ", -1);
        CommandNode<S> node = walk(words, words.length - 1, context);
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.type == null && child.name.startsWith(builder.getRemaining())) {
                builder.suggest(child.name);
            }
            else if (child.suggestions != null) {
                child.suggestions.getSuggestions(context, builder);
            }
        }
        return builder.buildFuture();
    }

    /** Follows the first count words down the tree: a matching literal first, else the argument child. */
    private CommandNode<S> walk(String[] words, int count, CommandContext<S> context) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (int i = 0; i < count; i++) {
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.canUse(context.getSource()) && (next == null || next.type != null) && (child.type != null || child.name.equals(words[i]))) {
                    next = child;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException(node == root ? () -> "Unknown command" : () -> "Incorrect argument for command");
            }
            if (next.type != null) {
                context.withArgument(next.name, next.type.parse(words[i]));
            }
            node = next;
        }
        return node;
    }
}
