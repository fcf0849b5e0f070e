// Stand-in for Minecraft's ClientLevel: the client's view of the level the local player is in; it counts the particles it shows.
package net.minecraft.client.multiplayer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public final Level shown;
    public int particles;

    public ClientLevel(Level shown) {
        super(shown.m_46472_(), shown.m_141937_(), shown.m_151558_(), true);
        this.shown = shown;
    }

    /**
     * Counts the particle; Minecraft's spawns it.
     */
    @Override public void m_7106_(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) { particles++; }
}
