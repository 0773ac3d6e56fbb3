// Stand-in for Brigadier's command dispatcher: parses a line against the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs the command of the node where the input ends; input that reaches no such node runs nothing. */
    public int execute(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S> node = parse(root, input, context);
        if (node == null || node.command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.command.applyAsInt(context);
    }

    /** Completions for the last word of the input; an empty last word lists every one. */
    public List<String> complete(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        int cut = input.lastIndexOf(' ');
        String typed = input.substring(cut + 1);
        ArgumentBuilder<S> node = parse(root, input.substring(0, Math.max(cut, 0)), context);
        List<String> found = new ArrayList<>();
        if (node == null) {
            return found;
        }
        for (ArgumentBuilder<S> child : node.children) {
            if (child.type == null) {
                found.add(child.name);
            } else if (child.suggestions != null) {
                found.addAll(child.suggestions.apply(context, new SuggestionsBuilder()).join());
            }
        }
        found.removeIf(text -> !text.startsWith(typed));
        return found;
    }

    private ArgumentBuilder<S> parse(ArgumentBuilder<S> node, String input, CommandContext<S> context) {
        if (input.isEmpty()) {
            return node;
        }
        int space = input.indexOf(' ');
        for (ArgumentBuilder<S> child : node.children) {
            int end = space < 0 || child.type != null && child.type.greedy ? input.length() : space;
            String word = input.substring(0, end);
            // Any non-empty text fills an argument here, while Brigadier's word() accepts only
            // letters, digits and the characters _ - . +.
            if (child.type == null ? !word.equals(child.name) : word.isEmpty()) {
                continue;
            }
            if (child.type != null) {
                context.arguments.put(child.name, word);
            }
            ArgumentBuilder<S> reached = parse(child, input.substring(Math.min(end + 1, input.length())), context);
            if (reached != null) {
                return reached;
            }
        }
        return null;
    }
}
