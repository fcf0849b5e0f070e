// Stand-in for the JSG mod's Milky Way Stargate member block entity.
package jsg;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class StargateMilkyWayMemberBE extends StargateAbstractMemberBE {
    public StargateMilkyWayMemberBE(BlockPos pos, BlockState state) { super(JsgBlocks.MEMBER_TYPE, pos, state); }
}
