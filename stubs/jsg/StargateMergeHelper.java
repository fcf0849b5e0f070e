// Stand-in for the JSG mod's merge helper: the member pattern of a gate and its merge check.
package jsg;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class StargateMergeHelper {
    /** A small upright ring of members around and above the base. */
    private static final int[][] RING = {{-1, 0}, {1, 0}, {-2, 1}, {2, 1}, {-2, 2}, {2, 2}, {-2, 3}, {2, 3}, {-1, 4}, {0, 4}, {1, 4}};
    private final StargateAbstractBaseBE base;

    StargateMergeHelper(StargateAbstractBaseBE base) { this.base = base; }

    /** Offset from the base to the state expected there. */
    public Map<BlockPos, BlockState> getBlocks() {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        for (int[] o : RING) blocks.put(new BlockPos(o[0], o[1], 0), JsgBlocks.MEMBER.m_49966_());
        return blocks;
    }

    public Map<BlockPos, BlockState> getBlocks(boolean absolute) {
        if (!absolute) return getBlocks();
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        getBlocks().forEach((offset, state) -> blocks.put(base.m_58899_().m_121955_(offset), state));
        return blocks;
    }

    /** Merged, members linked and entered in the network when every member stands; else unmerged. */
    public boolean updateMemberStateAndCheck(Boolean notify) {
        Level level = base.getLevel();
        if (!getBlocks(true).entrySet().stream().allMatch(e -> level.m_8055_(e.getKey()) == e.getValue())) {
            base.onGateUnmerged(false);
            return false;
        }
        base.setMerged(true);
        base.refresh();
        if (base.getStargatePos() == null) base.getNetwork().entries().add(new StargateNetwork.StargatePos(level.m_46472_(), base.m_58899_()));
        return true;
    }
}
