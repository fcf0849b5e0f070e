// Stand-in for Minecraft's UseOnContext: an item used on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public record UseOnContext(Level level, Player player, BlockPos pos) {
    public BlockPos m_8083_() { return pos; }
    public Player m_43723_() { return player; }
    public Level m_43725_() { return level; }
}
