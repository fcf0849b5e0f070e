// Stand-in for Minecraft's Block: its one state, and the block entity it carries, if any.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) { super(properties); }

    public BlockState m_49966_() { return defaultState; }
    public Properties properties() { return properties; }

    /** The block entity a newly set block of this kind gets, or null (the game's EntityBlock). */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
}
