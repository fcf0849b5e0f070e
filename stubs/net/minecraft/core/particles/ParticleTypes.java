// Stand-in for Minecraft's ParticleTypes: the particles the mod uses.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType f_175830_ = new SimpleParticleType("minecraft:electric_spark");

    private ParticleTypes() {}
}
