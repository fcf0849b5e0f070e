// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names and the host's world needs.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    /** Vanilla id to block, registered by the host at each start. */
    public static final Map<String, Block> VANILLA = new LinkedHashMap<>();
    public static final Block f_50016_ = add("air", new Block(Properties.m_284310_().noCollission()));
    public static final Block STONE = add("stone", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50752_ = add("bedrock", new Block(Properties.m_284310_().m_60978_(-1.0F)));
    /**
     * Strength stays 0 here; the game gives lava and water 100.
     */
    public static final Block LAVA = add("lava", new Block(Properties.m_284310_().fluid(Fluids.f_76195_)));
    public static final Block WATER = add("water", new Block(Properties.m_284310_().fluid(Fluids.WATER)));
    /**
     * This, the cactus and the campfire below are plain blocks here, without the game's contact or
     * fire damage.
     */
    public static final Block f_50450_ = add("magma_block", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50128_ = add("cactus", new Block(Properties.m_284310_().m_60978_(0.4F)));
    public static final Block f_50683_ = add("campfire", new Block(Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50142_ = add("nether_portal", new Block(Properties.m_284310_().noCollission().m_60978_(-1.0F)));
    public static final Block f_50257_ = add("end_portal", new Block(Properties.m_284310_().noCollission().m_60978_(-1.0F)));
    public static final Block f_50446_ = add("end_gateway", new Block(Properties.m_284310_().noCollission().m_60978_(-1.0F)));
    public static final Block CHEST = add("chest", new Block(Properties.m_284310_().m_60978_(2.5F)) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return BlockEntityType.CHEST.create(pos, state); }
    });

    private Blocks() {}

    private static Block add(String id, Block block) {
        VANILLA.put(id, block);
        return block;
    }
}
