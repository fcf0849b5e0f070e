// Stand-in for Minecraft's ChunkAccess: a 16x16 column of the flat world, holding what differs from it.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ChunkAccess(Level level) { this.level = level; }

    /** Bedrock at the bottom, stone up to y=63, air above, and what was set since. */
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = changed.get(pos);
        if (state != null) return state;
        int y = pos.m_123342_();
        return (y == level.m_141937_() ? Blocks.f_50752_ : y <= 63 ? Blocks.STONE : Blocks.f_50016_).m_49966_();
    }

    /** False when nothing changes; a new block drops the old block entity and brings its own. */
    public boolean setBlockState(BlockPos pos, BlockState state) {
        // The game returns the old state, or null when nothing changes, not a boolean.
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.m_7949_();
        changed.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60734_().onRemove(old, level, pos, state);
            blockEntities.remove(pos);
            BlockEntity be = state.m_60734_().newBlockEntity(pos, state);
            if (be != null) level.m_151523_(be);
        }
        return true;
    }
}
