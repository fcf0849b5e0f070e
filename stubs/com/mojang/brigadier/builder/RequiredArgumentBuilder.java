// Stand-in for Brigadier's RequiredArgumentBuilder: a node reading a named argument.
package com.mojang.brigadier.builder;

import java.util.Map;

import com.mojang.brigadier.arguments.ArgumentType;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public int read(String input, Map<String, Object> arguments) {
        String text = type.take(input);
        if (text == null) return -1;
        try {
            arguments.put(name, type.parse(text));
            return text.length();
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
