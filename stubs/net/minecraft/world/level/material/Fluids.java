// Stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid();
    /**
     * No flowing variants here.
     */
    public static final FlowingFluid f_76195_ = new FlowingFluid(), WATER = new FlowingFluid();

    private Fluids() {}
}
