// Stand-in for the JSG mod's Stargate member block entity: the base it is linked to, kept in its data.
package jsg;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class StargateAbstractMemberBE extends BlockEntity {
    protected StargateAbstractMemberBE(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public StargateAbstractBaseBE getBaseTile(Level level) {
        if (!data.m_128441_("base")) return null;
        return level.m_7702_(BlockPos.m_122022_(data.m_128454_("base"))) instanceof StargateAbstractBaseBE base ? base : null;
    }

    void setBase(BlockPos base) {
        if (base == null) data.m_128473_("base");
        else data.m_128356_("base", base.m_121878_());
    }
}
