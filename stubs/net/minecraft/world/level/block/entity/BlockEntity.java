// Stand-in for Minecraft's BlockEntity: a position's extra data, saved with its type id and x, y, z.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;
    private Level level;
    /** The entity's own data, kept as it was loaded or set. */
    protected CompoundTag data = new CompoundTag();

    /**
     * The block state is ignored; the game keeps it.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos.m_7949_();
    }

    public BlockPos m_58899_() { return pos; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public CompoundTag getPersistentData() { return data; }
    /**
     * Does nothing here; the game marks the chunk as needing a save.
     */
    public void m_6596_() {}

    public CompoundTag m_187480_() {
        CompoundTag tag = data.m_6426_();
        tag.m_128359_("id", String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type)));
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        return tag;
    }

    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        BlockEntityType<?> type = id == null ? null : ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id);
        if (type == null) return null;
        BlockEntity be = type.create(pos, state);
        be.data = tag.m_6426_();
        for (String key : new String[] {"id", "x", "y", "z"}) be.data.m_128473_(key);
        return be;
    }
}
