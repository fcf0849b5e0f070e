// Stand-in for Brigadier's IntegerArgumentType.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType implements ArgumentType<Integer> {
    public static IntegerArgumentType integer() { return new IntegerArgumentType(); }

    /**
     * Bad text throws NumberFormatException here, where Brigadier throws CommandSyntaxException.
     */
    @Override public Integer parse(String text) { return Integer.parseInt(text); }
}
