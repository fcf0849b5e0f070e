// Stand-in for Brigadier's CommandDispatcher: command trees, and running a typed command through them.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    /** Walks the words through the tree, each word taken by the first child that reads it. */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                int used = child.read(rest, arguments);
                if (used < 0) continue;
                next = child;
                rest = rest.substring(used).trim();
                break;
            }
            // Bad or unfinished input throws IllegalArgumentException here, where Brigadier's
            // dispatcher throws CommandSyntaxException.
            if (next == null) throw new IllegalArgumentException("Unknown or incorrect command at: " + rest);
            node = next;
            children = node.children();
        }
        if (node == null || node.command() == null) throw new IllegalArgumentException("Incomplete command: " + input);
        return node.command().run(new CommandContext<>(source, arguments));
    }
}
