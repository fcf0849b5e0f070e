// Stand-in for Brigadier's ArgumentType: how an argument is cut from the input and read.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** The text this argument takes from the start of the input (one word unless it says otherwise), or null. */
    default String take(String input) {
        int space = input.indexOf(' ');
        return space < 0 ? input : input.substring(0, space);
    }

    T parse(String text);
}
