// Stand-in for Brigadier's literal and argument node builders; each builder is also its node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

public class ArgumentBuilder<S> {
    public final String name;
    /** Null for a literal, which matches its own name. */
    public final StringArgumentType type;
    public final List<ArgumentBuilder<S>> children = new ArrayList<>();
    public ToIntFunction<CommandContext<S>> command;
    public BiFunction<CommandContext<S>, SuggestionsBuilder, CompletableFuture<List<String>>> suggestions;

    public ArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        // Brigadier merges a child into an existing child of the same name, while this stub keeps
        // both and tries them in order.
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(ToIntFunction<CommandContext<S>> command) {
        this.command = command;
        return this;
    }

    public ArgumentBuilder<S> suggests(
            BiFunction<CommandContext<S>, SuggestionsBuilder, CompletableFuture<List<String>>> suggestions) {
        this.suggestions = suggestions;
        return this;
    }
}
