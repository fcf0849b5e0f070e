// Stand-in for Minecraft's FluidState: the fluid a block holds.
package net.minecraft.world.level.material;

public record FluidState(Fluid fluid) {
    public boolean m_76178_() { return fluid == Fluids.EMPTY; }
    public boolean m_192917_(Fluid f) { return fluid == f; }
}
