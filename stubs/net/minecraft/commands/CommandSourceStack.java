// Stand-in for Minecraft's CommandSourceStack: who runs a command; empty here.
package net.minecraft.commands;

public class CommandSourceStack {
}
