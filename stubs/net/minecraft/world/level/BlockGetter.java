// Stand-in for Minecraft's BlockGetter: what block-state queries receive.
package net.minecraft.world.level;

public interface BlockGetter {
}
