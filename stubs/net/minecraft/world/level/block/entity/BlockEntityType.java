// Stand-in for Minecraft's BlockEntityType: makes the block entities of one kind.
package net.minecraft.world.level.block.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    /** A chest keeps whatever data it is given (its items, in the game). */
    public static final BlockEntityType<BlockEntity> CHEST = new BlockEntityType<>((pos, state) -> new BlockEntity(BlockEntityType.CHEST, pos, state));
    private final BiFunction<BlockPos, BlockState, T> factory;

    public BlockEntityType(BiFunction<BlockPos, BlockState, T> factory) { this.factory = factory; }

    public T create(BlockPos pos, BlockState state) { return factory.apply(pos, state); }
}
