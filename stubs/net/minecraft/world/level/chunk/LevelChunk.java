// Stand-in for Minecraft's LevelChunk: a loaded chunk and its block entities.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level) { super(level); }

    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }
}
