// Stand-in for Minecraft's MinecraftServer: the integrated server's levels, players and tick count.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/**
 * Nothing ticks on its own here: callers fill levels directly and advance the count with
 * tickCount.
 */
public class MinecraftServer {
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList();
    private int tickCount;

    public PlayerList m_6846_() { return players; }
    public Set<ResourceKey<Level>> m_129784_() { return levels.keySet(); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public int m_129921_() { return tickCount; }
    public void tickCount() { tickCount++; }
}
