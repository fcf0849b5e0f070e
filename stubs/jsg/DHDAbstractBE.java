// Stand-in for the JSG mod's DHD block entity: the gate it is linked to, kept in its data.
package jsg;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class DHDAbstractBE extends BlockEntity {
    protected DHDAbstractBE(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public BlockPos getLinkedPos() { return data.m_128441_("linked") ? BlockPos.m_122022_(data.m_128454_("linked")) : null; }

    public void setLinkedDevice(BlockPos gate) {
        if (gate == null) data.m_128473_("linked");
        else data.m_128356_("linked", gate.m_121878_());
    }
}
