// Stand-in for Minecraft's FlowingFluid (lava, water).
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
}
