// Stand-in for Minecraft's HitResult: what the crosshair targets.
package net.minecraft.world.phys;

public abstract class HitResult {
}
