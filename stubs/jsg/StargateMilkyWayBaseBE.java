// Stand-in for the JSG mod's Milky Way Stargate base block entity.
package jsg;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class StargateMilkyWayBaseBE extends StargateAbstractBaseBE {
    public StargateMilkyWayBaseBE(BlockPos pos, BlockState state) { super(JsgBlocks.BASE_TYPE, pos, state); }
}
