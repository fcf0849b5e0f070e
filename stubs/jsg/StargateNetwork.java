// Stand-in for the JSG mod's Stargate network: one a server, its entries the dimension and base position of each merged gate.
package jsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class StargateNetwork {
    private static final Map<MinecraftServer, StargateNetwork> NETWORKS = new WeakHashMap<>();
    private final List<StargatePos> entries = new ArrayList<>();

    public static StargateNetwork of(MinecraftServer server) { return NETWORKS.computeIfAbsent(server, s -> new StargateNetwork()); }

    public List<StargatePos> entries() { return entries; }
    public void removeStargate(StargatePos entry) { entries.remove(entry); }

    StargatePos find(ResourceKey<Level> dimension, BlockPos pos) {
        return entries.stream().filter(e -> e.dimension() == dimension && e.pos().equals(pos)).findFirst().orElse(null);
    }

    public record StargatePos(ResourceKey<Level> dimension, BlockPos pos) {
        @Override public String toString() { return dimension.m_135782_() + " " + pos.m_123344_(); }
    }
}
