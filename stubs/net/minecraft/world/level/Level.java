// Stand-in for Minecraft's Level: a flat world of loaded chunks, its entities, sounds and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class Level implements BlockGetter {
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final int minY, maxY;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, int minY, int maxY, boolean clientSide) {
        this.dimension = dimension;
        this.minY = minY;
        this.maxY = maxY;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public int m_141937_() { return minY; }
    public int m_151558_() { return maxY; }
    public long m_46467_() { return gameTime; }
    public WorldBorder m_6857_() { return border; }
    /**
     * Null here, unlike the game's server levels.
     */
    public MinecraftServer m_7654_() { return null; }

    private static long key(int cx, int cz) { return (long) cx << 32 | cz & 0xFFFFFFFFL; }
    public boolean m_7232_(int cx, int cz) { return chunks.containsKey(key(cx, cz)); }
    public boolean m_46805_(BlockPos p) { return m_7232_(p.m_123341_() >> 4, p.m_123343_() >> 4); }
    public LevelChunk m_6325_(int cx, int cz) { return chunks.computeIfAbsent(key(cx, cz), k -> new LevelChunk(this)); }
    public ChunkAccess m_6522_(int cx, int cz, ChunkStatus status, boolean load) { return load ? m_6325_(cx, cz) : chunks.get(key(cx, cz)); }
    private LevelChunk chunkAt(BlockPos p) { return m_6325_(p.m_123341_() >> 4, p.m_123343_() >> 4); }
    private boolean outside(BlockPos p) { return p.m_123342_() < minY || p.m_123342_() >= maxY; }

    /**
     * Gives plain air outside the height range, where the game gives void air.
     */
    public BlockState m_8055_(BlockPos p) { return outside(p) ? Blocks.f_50016_.m_49966_() : chunkAt(p).getBlockState(p); }
    public FluidState m_6425_(BlockPos p) { return m_8055_(p).getFluidState(); }
    /**
     * The flags are ignored, so there are none of the game's neighbour updates or client sync.
     */
    public boolean m_7731_(BlockPos p, BlockState state, int flags) { return !outside(p) && chunkAt(p).setBlockState(p, state); }
    public BlockEntity m_7702_(BlockPos p) { return outside(p) ? null : chunkAt(p).m_62954_().get(p); }
    public void m_151523_(BlockEntity be) {
        be.setLevel(this);
        chunkAt(be.m_58899_()).m_62954_().put(be.m_58899_(), be);
    }
    public void m_46747_(BlockPos p) { chunkAt(p).m_62954_().remove(p); }
    public void m_7260_(BlockPos pos, BlockState before, BlockState after, int flags) {}

    /** One above the highest block that blocks motion or holds a fluid. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, and the column is scanned on each call instead of read
        // from a stored heightmap.
        for (int y = maxY - 1; y >= minY; y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = m_8055_(p);
            if (!s.m_60812_(this, p).m_83281_() || !s.getFluidState().m_76178_()) return y + 1;
        }
        return minY;
    }

    public List<Entity> entities() { return entities; }

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    /**
     * Only prints a line, so no player hears it, and volume, pitch and the excluded player are
     * ignored.
     */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Main.print("[sound] " + sound.getLocation() + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " in " + dimension.m_135782_());
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {}
}
