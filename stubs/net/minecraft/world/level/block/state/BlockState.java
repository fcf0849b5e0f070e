// Stand-in for Minecraft's BlockState: one state per block here.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean m_60713_(Block b) { return block == b; }
    public Block m_60734_() { return block; }
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.properties().strength; }
    /**
     * Only a full cube or nothing, where the game has per-block shapes.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.properties().collision ? VoxelShape.BLOCK : VoxelShape.EMPTY; }
    public FluidState getFluidState() { return new FluidState(block.properties().fluid); }
    @Override public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(block) + "}"; }
}
