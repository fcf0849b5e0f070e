// Stand-in for Minecraft's NarratableEntry: only a type here.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
