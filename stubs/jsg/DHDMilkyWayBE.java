// Stand-in for the JSG mod's Milky Way DHD block entity.
package jsg;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DHDMilkyWayBE extends DHDAbstractBE {
    public DHDMilkyWayBE(BlockPos pos, BlockState state) { super(JsgBlocks.DHD_TYPE, pos, state); }
}
