// Stand-in for Minecraft's ParticleOptions: a particle kind with its id.
package net.minecraft.core.particles;

public interface ParticleOptions {
    String id();
}
