// Stand-in for the JSG mod's blocks (namespace jsg): Milky Way gate base, member and DHD, and how the host builds them.
package jsg;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class JsgBlocks {
    public static final BlockEntityType<StargateMilkyWayBaseBE> BASE_TYPE = new BlockEntityType<>(StargateMilkyWayBaseBE::new);
    public static final BlockEntityType<StargateMilkyWayMemberBE> MEMBER_TYPE = new BlockEntityType<>(StargateMilkyWayMemberBE::new);
    public static final BlockEntityType<DHDMilkyWayBE> DHD_TYPE = new BlockEntityType<>(DHDMilkyWayBE::new);
    public static final Block BASE = block(BASE_TYPE), DHD = block(DHD_TYPE);
    /** A member taken away unmerges its gate. */
    public static final Block MEMBER = new Block(Properties.m_284310_().m_60978_(3.0F)) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return MEMBER_TYPE.create(pos, state); }

        @Override
        public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
            if (level.m_7702_(pos) instanceof StargateAbstractMemberBE member && member.getBaseTile(level) != null)
                member.getBaseTile(level).getMergeHelper().updateMemberStateAndCheck(false);
        }
    };

    private JsgBlocks() {}

    private static Block block(BlockEntityType<?> type) {
        return new Block(Properties.m_284310_().m_60978_(3.0F)) {
            @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return type.create(pos, state); }
        };
    }

    public static void register() {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("jsg", "stargate_milkyway_base_block"), BASE);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("jsg", "stargate_milkyway_member_block"), MEMBER);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("jsg", "dhd_milkyway_block"), DHD);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("jsg", "stargate_milkyway_base"), BASE_TYPE);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("jsg", "stargate_milkyway_member"), MEMBER_TYPE);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("jsg", "dhd_milkyway"), DHD_TYPE);
    }

    /** The base, its ring of members and a drawn address for each symbol family, then the merge check. */
    public static void buildGate(Level level, BlockPos pos) {
        level.m_7731_(pos, BASE.m_49966_(), 3);
        StargateMilkyWayBaseBE base = (StargateMilkyWayBaseBE) level.m_7702_(pos);
        base.getMergeHelper().getBlocks(true).forEach((p, state) -> level.m_7731_(p, state, 3));
        Random random = new Random();
        CompoundTag addresses = new CompoundTag();
        for (String family : new String[] {"MILKYWAY", "PEGASUS", "UNIVERSE"})
            addresses.m_128359_(family, String.join("-", random.ints(6, 1, 39).mapToObj(String::valueOf).toList()));
        base.setAddresses(addresses);
        base.getMergeHelper().updateMemberStateAndCheck(true);
    }

    /** A DHD linked to the nearest gate base within 16 blocks, if any. */
    public static void placeDhd(Level level, BlockPos pos) {
        level.m_7731_(pos, DHD.m_49966_(), 3);
        BlockPos nearest = null;
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-16, -16, -16), pos.m_7918_(16, 16, 16)))
            if (level.m_46805_(p) && level.m_7702_(p) instanceof StargateAbstractBaseBE && (nearest == null || p.m_123331_(pos) < nearest.m_123331_(pos))) nearest = p.m_7949_();
        ((DHDAbstractBE) level.m_7702_(pos)).setLinkedDevice(nearest);
    }
}
