// Stand-in for Minecraft's ChunkStatus: only FULL is used.
package net.minecraft.world.level.chunk;

public final class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus();

    private ChunkStatus() {}
}
