// Stand-in for the JSG mod's Stargate base block entity: merged flag and symbol addresses kept in its data.
package jsg;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class StargateAbstractBaseBE extends BlockEntity {
    protected StargateAbstractBaseBE(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public BlockPos getBlockPos() { return m_58899_(); }
    public boolean isMerged() { return data.getBoolean("merged"); }
    public StargateMergeHelper getMergeHelper() { return new StargateMergeHelper(this); }
    public StargateNetwork getNetwork() { return StargateNetwork.of(getLevel().m_7654_()); }
    public StargateNetwork.StargatePos getStargatePos() { return getNetwork().find(getLevel().m_46472_(), m_58899_()); }

    /** Symbol family to address. */
    public Map<String, String> getAddressMap() {
        Map<String, String> map = new LinkedHashMap<>();
        CompoundTag addresses = data.m_128469_("addresses");
        for (String family : addresses.getAllKeys()) map.put(family, addresses.m_128461_(family));
        return map;
    }

    public void setAddresses(CompoundTag addresses) { data.m_128365_("addresses", addresses); }

    void setMerged(boolean merged) { data.putBoolean("merged", merged); }

    public void onGateUnmerged(boolean notify) {
        setMerged(false);
        linkMembers(null);
    }

    /** Links the members to this base again, when the gate is merged. */
    public void refresh() {
        if (isMerged()) linkMembers(m_58899_());
    }

    private void linkMembers(BlockPos base) {
        for (BlockPos p : getMergeHelper().getBlocks(true).keySet())
            if (getLevel().m_7702_(p) instanceof StargateAbstractMemberBE member) member.setBase(base);
    }
}
